/*
 * Copies each base-layer head face out of a decoded skin image into a HeadTexture. A fixed table
 * gives the top-left pixel of each face's block. extract walks every face row by row, forces each
 * pixel opaque, and then keeps only its 24 RGB bits.
 */
package io.github.norletra.facefireworks.skin;

import io.github.norletra.facefireworks.geometry.HeadFace;
import io.github.norletra.facefireworks.geometry.HeadTexture;

import java.util.EnumMap;
import java.util.Objects;

public final class BaseHeadUvExtractor {
    /**
     * Top-left corner of each face's block in skin pixel coordinates. For example, FRONT starts at
     * x 8, y 8.
     */
    private static final EnumMap<HeadFace, Region> BASE_UV = new EnumMap<>(HeadFace.class);

    static {
        BASE_UV.put(HeadFace.TOP, new Region(8, 0));
        BASE_UV.put(HeadFace.BOTTOM, new Region(16, 0));
        BASE_UV.put(HeadFace.RIGHT, new Region(0, 8));
        BASE_UV.put(HeadFace.FRONT, new Region(8, 8));
        BASE_UV.put(HeadFace.LEFT, new Region(16, 8));
        BASE_UV.put(HeadFace.BACK, new Region(24, 8));
    }

    private BaseHeadUvExtractor() {
    }

    public static HeadTexture extract(DecodedSkinImage skin) {
        Objects.requireNonNull(skin, "skin");

        EnumMap<HeadFace, int[]> faces = new EnumMap<>(HeadFace.class);
        for (HeadFace face : HeadFace.values()) {
            Region region = BASE_UV.get(face);
            int[] pixels = new int[HeadTexture.PIXELS_PER_FACE];
            for (int row = 0; row < HeadTexture.FACE_SIZE; row++) {
                for (int column = 0; column < HeadTexture.FACE_SIZE; column++) {
                    int argb = BaseAlphaNormalizer.normalize(
                            skin.argb(region.x() + column, region.y() + row)
                    );
                    // The alpha set by normalize is masked off again, so stored values are plain
                    // 0xRRGGBB. For example, 0x80123456 is stored as 0x123456.
                    pixels[row * HeadTexture.FACE_SIZE + column] = argb & 0x00FFFFFF;
                }
            }
            faces.put(face, pixels);
        }
        return new HeadTexture(faces);
    }

    private record Region(int x, int y) {
    }
}
