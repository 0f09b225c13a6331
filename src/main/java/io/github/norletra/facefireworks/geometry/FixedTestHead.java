/*
 * Builds a fixed HeadTexture with a hand-drawn front face and one solid color on each other face.
 * create fills each face array, draws on the front through front() and index(), and stamps a
 * corner marker on the five other faces. It then passes the map to the HeadTexture constructor,
 * which validates and copies it.
 */
package io.github.norletra.facefireworks.geometry;

import java.util.Arrays;
import java.util.EnumMap;

public final class FixedTestHead {
	private FixedTestHead() {
	}

	public static HeadTexture create() {
		EnumMap<HeadFace, int[]> faces = new EnumMap<>(HeadFace.class);
		faces.put(HeadFace.FRONT, front());
		faces.put(HeadFace.BACK, filled(0x3455DB));
		faces.put(HeadFace.LEFT, filled(0x2EB82E));
		faces.put(HeadFace.RIGHT, filled(0xFFD52E));
		faces.put(HeadFace.TOP, filled(0xC13DD7));
		faces.put(HeadFace.BOTTOM, filled(0x25C7D9));

		// FRONT is left unmarked. The markers must be stamped before the HeadTexture is built,
		// because its constructor clones each array and later edits would not reach it.
		markCorner(faces.get(HeadFace.BACK));
		markCorner(faces.get(HeadFace.LEFT));
		markCorner(faces.get(HeadFace.RIGHT));
		markCorner(faces.get(HeadFace.TOP));
		markCorner(faces.get(HeadFace.BOTTOM));
		return new HeadTexture(faces);
	}

	private static int[] front() {
		int[] pixels = filled(0xE7A976);
		// Sets all of row 0, but only columns 0 and 7 of row 1 (offsets FACE_SIZE + column, 8 and
		// 15).
		for (int column = 0; column < HeadTexture.FACE_SIZE; column++) {
			pixels[column] = 0x55331F;
			if (column == 0 || column == HeadTexture.FACE_SIZE - 1) {
				pixels[HeadTexture.FACE_SIZE + column] = 0x55331F;
			}
		}
		// For example, index(3, 2) is 3 * 8 + 2 = 26.
		pixels[index(3, 2)] = 0x205BD9;
		pixels[index(3, 5)] = 0x205BD9;
		pixels[index(5, 3)] = 0x8A2F2F;
		pixels[index(5, 4)] = 0x8A2F2F;
		return pixels;
	}

	private static int[] filled(int rgb) {
		int[] pixels = new int[HeadTexture.PIXELS_PER_FACE];
		Arrays.fill(pixels, rgb);
		return pixels;
	}

	// Marks the top-left corner so the face orientation is visible.
	private static void markCorner(int[] pixels) {
		pixels[0] = 0xFFFFFF;
		pixels[1] = 0x111111;
		// Index FACE_SIZE is row 1, column 0. This puts dark pixels to the right of and below the
		// white corner.
		pixels[HeadTexture.FACE_SIZE] = 0x111111;
	}

	/**
	 * Row-major offset into a 64-entry face array. For example, index(5, 3) = 5 * 8 + 3 = 43.
	 */
	private static int index(int row, int column) {
		return row * HeadTexture.FACE_SIZE + column;
	}
}
