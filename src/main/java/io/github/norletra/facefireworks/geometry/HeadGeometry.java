/*
 * Turns head textures into 3D particle points, one per pixel, on a cube centred on the origin and
 * turned about the y axis by a yaw. sample emits all 384 pixels of a HeadTexture. sampleOuter
 * emits only the visible pixels of an OuterRenderTexture on a larger shell. Both validate their
 * arguments, then call point for each face, row and column in that order. Both return unmodifiable
 * copies.
 */
package io.github.norletra.facefireworks.geometry;

import io.github.norletra.facefireworks.skin.OuterRenderTexture;

import java.util.ArrayList;
import java.util.List;

public final class HeadGeometry {
	/**
	 * 6 faces * 64 pixels = 384.
	 */
	public static final int POINT_COUNT = HeadFace.values().length * HeadTexture.PIXELS_PER_FACE;

	private HeadGeometry() {
	}

	public static List<ParticlePoint> sample(HeadTexture texture, double pixelSpacing, double yawDegrees) {
		validateSpacingAndYaw(pixelSpacing, yawDegrees);
		// Half the face width, so opposite faces sit at plus and minus this distance. For example,
		// spacing 0.1 gives 8 * 0.1 / 2 = 0.4.
		double facePlane = HeadTexture.FACE_SIZE * pixelSpacing / 2.0;
		List<ParticlePoint> points = new ArrayList<>(POINT_COUNT);

		for (HeadFace face : HeadFace.values()) {
			for (int row = 0; row < HeadTexture.FACE_SIZE; row++) {
				for (int column = 0; column < HeadTexture.FACE_SIZE; column++) {
					points.add(point(face, row, column, pixelSpacing, facePlane, yawDegrees, texture.rgb(face, row, column)));
				}
			}
		}

		return List.copyOf(points);
	}

	public static List<ParticlePoint> sampleOuter(
			OuterRenderTexture texture,
			double pixelSpacing,
			double shellOffset,
			double yawDegrees
	) {
		validateSpacingAndYaw(pixelSpacing, yawDegrees);
		// Zero is allowed and puts the shell on the base cube.
		if (!Double.isFinite(shellOffset) || shellOffset < 0.0) {
			throw new IllegalArgumentException("shellOffset must be finite and non-negative");
		}

		double baseFacePlane = HeadTexture.FACE_SIZE * pixelSpacing / 2.0;
		double outerFacePlane = baseFacePlane + shellOffset;
		// Scales the spacing by the same ratio as the plane, so the 8 pixels still span the
		// enlarged face. For example, spacing 0.1 and offset 0.05 give base 0.4, outer 0.45 and
		// spacing 0.1125, so the pixel edges reach 4 * 0.1125 = 0.45.
		double outerSpacing = pixelSpacing * outerFacePlane / baseFacePlane;
		List<ParticlePoint> points = new ArrayList<>(texture.visiblePixelCount());
		for (HeadFace face : HeadFace.values()) {
			for (int row = 0; row < HeadTexture.FACE_SIZE; row++) {
				for (int column = 0; column < HeadTexture.FACE_SIZE; column++) {
					if (texture.visible(face, row, column)) {
						points.add(point(face, row, column, outerSpacing, outerFacePlane, yawDegrees,
								texture.rgb(face, row, column)));
					}
				}
			}
		}
		return List.copyOf(points);
	}

	private static ParticlePoint point(
			HeadFace face,
			int row,
			int column,
			double spacing,
			double facePlane,
			double yawDegrees,
			int rgb
	) {
		// Row is negated so that row 0 ends up at positive y, the top of the face.
		double horizontal = centered(column, spacing);
		double vertical = -centered(row, spacing);
		double x;
		double y;
		double z;
		// Each case pins one axis to plus or minus facePlane and lays the in-face coordinates
		// along the other two. Some cases negate horizontal or vertical to mirror that face.
		switch (face) {
			case FRONT -> {
				x = horizontal;
				y = vertical;
				z = -facePlane;
			}
			case BACK -> {
				x = -horizontal;
				y = vertical;
				z = facePlane;
			}
			case LEFT -> {
				x = -facePlane;
				y = vertical;
				z = -horizontal;
			}
			case RIGHT -> {
				x = facePlane;
				y = vertical;
				z = horizontal;
			}
			case TOP -> {
				x = horizontal;
				y = facePlane;
				z = vertical;
			}
			case BOTTOM -> {
				x = horizontal;
				y = -facePlane;
				z = -vertical;
			}
			default -> throw new IllegalStateException("Unhandled face: " + face);
		}

		// Rotate around the vertical axis by the yaw.
		double radians = Math.toRadians(yawDegrees);
		double sin = Math.sin(radians);
		double cos = Math.cos(radians);
		// Only x and z change; y is kept. For example, at yaw 90 cos is 0 and sin is 1, so a FRONT
		// point (0, 0, -0.4) becomes (0.4, 0, 0).
		double rotatedX = x * cos - z * sin;
		double rotatedZ = x * sin + z * cos;
		return new ParticlePoint(rotatedX, y, rotatedZ, rgb);
	}

	private static void validateSpacingAndYaw(double pixelSpacing, double yawDegrees) {
		// NaN and infinities fail isFinite. A zero spacing would also make sampleOuter divide by a
		// zero baseFacePlane.
		if (!Double.isFinite(pixelSpacing) || pixelSpacing <= 0.0) {
			throw new IllegalArgumentException("pixelSpacing must be finite and positive");
		}
		if (!Double.isFinite(yawDegrees)) {
			throw new IllegalArgumentException("yawDegrees must be finite");
		}
	}

	private static double centered(int coordinate, double spacing) {
		// 3.5 is the middle of indices 0..7, so pixel centres run from -3.5 to +3.5 spacings,
		// symmetric about zero.
		return (coordinate - 3.5) * spacing;
	}
}
