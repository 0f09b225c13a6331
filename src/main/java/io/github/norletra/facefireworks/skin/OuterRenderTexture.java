/*
 * Holds the per-face outer layer as ARGB pixels whose alpha is either 0 or 0xFF, so each pixel is
 * simply shown or hidden. The constructor clones and checks every face. Readers get visibility and
 * RGB through a bounds-checked, row-major lookup.
 */
package io.github.norletra.facefireworks.skin;

import io.github.norletra.facefireworks.geometry.HeadFace;
import io.github.norletra.facefireworks.geometry.HeadTexture;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

public final class OuterRenderTexture {
    private final EnumMap<HeadFace, int[]> argbByFace = new EnumMap<>(HeadFace.class);

    /**
     * Requires an array for every HeadFace of exactly PIXELS_PER_FACE values. Any other alpha,
     * such as 0x80, is rejected.
     */
    public OuterRenderTexture(Map<HeadFace, int[]> faces) {
        Objects.requireNonNull(faces, "faces");
        for (HeadFace face : HeadFace.values()) {
            int[] pixels = Objects.requireNonNull(faces.get(face), "Missing face " + face);
            if (pixels.length != HeadTexture.PIXELS_PER_FACE) {
                throw new IllegalArgumentException("Expected 64 pixels for " + face);
            }
            // Cloning before storing means later writes to the caller's array do not change this
            // texture.
            int[] copy = pixels.clone();
            for (int argb : copy) {
                int alpha = argb >>> 24;
                if (alpha != 0 && alpha != 0xFF) {
                    throw new IllegalArgumentException("Outer render pixels must be transparent or opaque");
                }
            }
            argbByFace.put(face, copy);
        }
    }

    public static OuterRenderTexture empty() {
        EnumMap<HeadFace, int[]> faces = new EnumMap<>(HeadFace.class);
        for (HeadFace face : HeadFace.values()) {
            // New int arrays are all zero, so every pixel has alpha 0 and visiblePixelCount
            // returns 0.
            faces.put(face, new int[HeadTexture.PIXELS_PER_FACE]);
        }
        return new OuterRenderTexture(faces);
    }

    public boolean visible(HeadFace face, int row, int column) {
        return argb(face, row, column) >>> 24 != 0;
    }

    public int rgb(HeadFace face, int row, int column) {
        return argb(face, row, column) & 0x00FFFFFF;
    }

    public int visiblePixelCount() {
        int count = 0;
        for (HeadFace face : HeadFace.values()) {
            for (int argb : argbByFace.get(face)) {
                if (argb >>> 24 != 0) {
                    count++;
                }
            }
        }
        return count;
    }

    private int argb(HeadFace face, int row, int column) {
        Objects.requireNonNull(face, "face");
        // A row or column outside 0 to FACE_SIZE - 1 throws instead of reading a neighbouring row.
        Objects.checkIndex(row, HeadTexture.FACE_SIZE);
        Objects.checkIndex(column, HeadTexture.FACE_SIZE);
        return argbByFace.get(face)[row * HeadTexture.FACE_SIZE + column];
    }
}
