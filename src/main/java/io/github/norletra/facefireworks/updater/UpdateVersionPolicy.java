/*
 * Decides whether a candidate version is offered: both strings must parse as Fabric semantic
 * versions, the candidate must have no prerelease part and must compare above the current one, so
 * 1.2.0 over 1.1.9 passes while 1.3.0-beta.1 does not.
 */
package io.github.norletra.facefireworks.updater;

import net.fabricmc.loader.api.SemanticVersion;
import net.fabricmc.loader.api.VersionParsingException;

public final class UpdateVersionPolicy {
    private UpdateVersionPolicy() {
    }

    public static boolean isNewerStableVersion(String currentVersion, String candidateVersion) {
        if (currentVersion == null || candidateVersion == null) {
            return false;
        }
        try {
            SemanticVersion current = SemanticVersion.parse(currentVersion);
            SemanticVersion candidate = SemanticVersion.parse(candidateVersion);
            return !candidate.getPrereleaseKey().isPresent() && candidate.compareTo(current) > 0;
        } catch (VersionParsingException ignored) {
            return false;
        }
    }
}
