/*
 * Computes where each face of a burst sits relative to the burst point. Spacing is the largest
 * diameter a face reaches during its render life plus a fixed margin. One face sits at the center,
 * two sit side by side, and three or more split into two rows. The horizontal coordinate is then
 * turned by a yaw into world X and Z. yawDegrees derives a heading from horizontal motion and
 * falls back to a given yaw when the rocket barely moves.
 */
package io.github.norletra.facefireworks.firework;

import io.github.norletra.facefireworks.render.FaceRenderConfig;

public final class FaceExplosionLayout {
	/**
	 * Squared horizontal speed at or below which motion counts as still (0.001 blocks per tick);
	 * comparing squares avoids a square root.
	 */
	private static final double MIN_HORIZONTAL_SPEED_SQUARED = 1.0E-6D;

	// Keeps adjacent faces from touching while using the same reference diameter for every face.
	private static final double MULTI_FACE_MARGIN = 0.75D;

	private FaceExplosionLayout() {
	}

	public static double fixedDisplayYawDegrees() {
		return FaceRenderConfig.LINE_FIXED_YAW_DEGREES;
	}

	public static double yawDegrees(double motionX, double motionZ, double fallbackYawDegrees) {
		if (!Double.isFinite(motionX) || !Double.isFinite(motionZ) || !Double.isFinite(fallbackYawDegrees)) {
			throw new IllegalArgumentException("Yaw inputs must be finite");
		}

		if (motionX * motionX + motionZ * motionZ <= MIN_HORIZONTAL_SPEED_SQUARED) {
			return fallbackYawDegrees;
		}

		// atan2(x, -z) gives 0 degrees for motion toward -Z and 90 degrees for motion toward +X.
		return Math.toDegrees(Math.atan2(motionX, -motionZ));
	}

	public static double maximumRenderedDiameter() {
		double basePlane = 1.0D;
		double outerPlane = basePlane + FaceRenderConfig.OUTER_SHELL_OFFSET;
		// Last client frame is age=19, so scale = 4.8 + 19 * 0.012.
		int maximumAge = 19;
		double maximumScale = FaceRenderConfig.LINE_INITIAL_SCALE + maximumAge * FaceRenderConfig.LINE_GROWTH_PER_TICK;
		// The diameter is twice the outer shell's half-extent times the scale on the last frame.
		return 2.0D * outerPlane * maximumScale;
	}

	public static double multiFaceSpacing() {
		return maximumRenderedDiameter() + MULTI_FACE_MARGIN;
	}

	public static LayoutOffset layoutOffset(int faceIndex, int faceCount, double yawDegrees) {
		if (faceCount <= 0 || faceIndex < 0 || faceIndex >= faceCount) {
			throw new IllegalArgumentException("Invalid face index/count");
		}
		if (!Double.isFinite(yawDegrees)) {
			throw new IllegalArgumentException("yawDegrees must be finite");
		}

		double spacing = multiFaceSpacing();
		double localX;
		double localY;
		if (faceCount == 1) {
			localX = 0.0D;
			localY = 0.0D;
		} else if (faceCount == 2) {
			localX = centeredCoordinate(faceIndex, faceCount, spacing);
			localY = 0.0D;
		} else {
			// For odd counts the lower row takes the extra face: with 5 faces, indices 0-1 form
			// the upper row and 2-4 the lower row, each row half a spacing from the center.
			int upperCount = faceCount / 2;
			boolean upperRow = faceIndex < upperCount;
			int rowCount = upperRow ? upperCount : faceCount - upperCount;
			int rowIndex = upperRow ? faceIndex : faceIndex - upperCount;
			localX = centeredCoordinate(rowIndex, rowCount, spacing);
			localY = upperRow ? spacing / 2.0D : -spacing / 2.0D;
		}

		double radians = Math.toRadians(yawDegrees);
		double cosYaw = Math.cos(radians);
		double sinYaw = Math.sin(radians);

		// Only the row coordinate is turned, and Y stays vertical: at yaw 0 a row runs along +X,
		// and at 90 it runs along +Z.
		return new LayoutOffset(localX * cosYaw, localY, localX * sinYaw);
	}

	private static double centeredCoordinate(int index, int count, double spacing) {
		// Centers the items on zero: a count of 3 gives -1, 0 and 1 times spacing, and a count of
		// 2 gives -0.5 and 0.5.
		return (index - ((count - 1) / 2.0D)) * spacing;
	}

	public record LayoutOffset(double x, double y, double z) {
	}
}
