/*
 * Reports whether debug commands are on, from a JVM system property that defaults to false.
 */
package io.github.norletra.facefireworks;

final class DebugMode {
	static final String DEBUG_PROPERTY = FaceFireworks.MOD_ID + ".debug";

	private DebugMode() {
	}

	static boolean commandsEnabled() {
		return Boolean.parseBoolean(System.getProperty(DEBUG_PROPERTY, "false"));
	}
}
