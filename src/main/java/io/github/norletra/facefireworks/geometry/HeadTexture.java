/*
 * Holds six 8×8 faces of 24-bit RGB values. The constructor requires every HeadFace, exactly 64
 * entries per face and no bits above the low 24. It stores its own copies, so the caller's arrays
 * are never referenced. rgb reads row-major with bounds checks.
 */
package io.github.norletra.facefireworks.geometry;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

public final class HeadTexture {
	public static final int FACE_SIZE = 8;
	public static final int PIXELS_PER_FACE = FACE_SIZE * FACE_SIZE;

	private final EnumMap<HeadFace, int[]> faces;

	public HeadTexture(Map<HeadFace, int[]> sourceFaces) {
		Objects.requireNonNull(sourceFaces, "sourceFaces");
		this.faces = new EnumMap<>(HeadFace.class);
		for (HeadFace face : HeadFace.values()) {
			int[] pixels = Objects.requireNonNull(sourceFaces.get(face), "Missing face: " + face);
			if (pixels.length != PIXELS_PER_FACE) {
				throw new IllegalArgumentException(face + " must contain 64 pixels");
			}
			// Validation runs on the copy, so a caller changing its array afterwards cannot slip
			// invalid values into the stored data.
			int[] copy = pixels.clone();
			for (int rgb : copy) {
				// Any high-byte bit is rejected. For example, 0xFF112233 throws, while 0x112233
				// passes.
				if ((rgb & 0xFF000000) != 0) {
					throw new IllegalArgumentException("Colors must be 24-bit RGB values");
				}
			}
			faces.put(face, copy);
		}
	}

	public int rgb(HeadFace face, int row, int column) {
		Objects.checkIndex(row, FACE_SIZE);
		Objects.checkIndex(column, FACE_SIZE);
		return faces.get(Objects.requireNonNull(face, "face"))[row * FACE_SIZE + column];
	}
}
