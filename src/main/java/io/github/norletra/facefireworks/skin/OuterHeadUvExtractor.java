/*
 * Reads the outer-layer head regions of a skin and flattens each pixel onto the matching base
 * pixel, so the result holds only fully transparent or fully opaque values. extractAndBlend walks
 * each face through a fixed region table. It passes each outer pixel and the base RGB at the same
 * position to compose, which calls blendChannel for partial alpha. Skins 32 pixels tall get an
 * all-transparent result instead.
 */
package io.github.norletra.facefireworks.skin;

import io.github.norletra.facefireworks.geometry.HeadFace;
import io.github.norletra.facefireworks.geometry.HeadTexture;

import java.util.EnumMap;
import java.util.Objects;

public final class OuterHeadUvExtractor {
    /**
     * Each outer block sits 32 columns to the right of the matching base block.
     */
    private static final EnumMap<HeadFace, Region> OUTER_UV = new EnumMap<>(HeadFace.class);

    static {
        OUTER_UV.put(HeadFace.TOP, new Region(40, 0));
        OUTER_UV.put(HeadFace.BOTTOM, new Region(48, 0));
        OUTER_UV.put(HeadFace.RIGHT, new Region(32, 8));
        OUTER_UV.put(HeadFace.FRONT, new Region(40, 8));
        OUTER_UV.put(HeadFace.LEFT, new Region(48, 8));
        OUTER_UV.put(HeadFace.BACK, new Region(56, 8));
    }

    private OuterHeadUvExtractor() {
    }

    public static OuterRenderTexture extractAndBlend(DecodedSkinImage skin, HeadTexture base) {
        Objects.requireNonNull(skin, "skin");
        Objects.requireNonNull(base, "base");
        // Height 32 returns early with an empty texture, so none of that skin's outer pixels are
        // read.
        if (skin.height() == 32) {
            return OuterRenderTexture.empty();
        }

        EnumMap<HeadFace, int[]> faces = new EnumMap<>(HeadFace.class);
        for (HeadFace face : HeadFace.values()) {
            Region region = OUTER_UV.get(face);
            int[] pixels = new int[HeadTexture.PIXELS_PER_FACE];
            for (int row = 0; row < HeadTexture.FACE_SIZE; row++) {
                for (int column = 0; column < HeadTexture.FACE_SIZE; column++) {
                    int outerArgb = skin.argb(region.x() + column, region.y() + row);
                    pixels[row * HeadTexture.FACE_SIZE + column] = compose(
                            outerArgb,
                            base.rgb(face, row, column)
                    );
                }
            }
            faces.put(face, pixels);
        }
        return new OuterRenderTexture(faces);
    }

    // Transparent stays transparent; any partial alpha is blended onto the base, giving an opaque pixel.
    static int compose(int outerArgb, int baseRgb) {
        // The unsigned shift keeps alpha in 0-255 even when the top bit is set.
        int alpha = outerArgb >>> 24;
        if (alpha == 0) {
            return 0;
        }

        int outerRgb = outerArgb & 0x00FFFFFF;
        if (alpha == 0xFF) {
            return 0xFF000000 | outerRgb;
        }

        int red = blendChannel((outerRgb >>> 16) & 0xFF, (baseRgb >>> 16) & 0xFF, alpha);
        int green = blendChannel((outerRgb >>> 8) & 0xFF, (baseRgb >>> 8) & 0xFF, alpha);
        int blue = blendChannel(outerRgb & 0xFF, baseRgb & 0xFF, alpha);
        return 0xFF000000 | (red << 16) | (green << 8) | blue;
    }

    private static int blendChannel(int outer, int base, int alpha) {
        // Rounded weighted mean whose weights sum to 255, so the result stays in 0-255. For
        // example, outer 0, base 255 and alpha 0x80 give (0 + 255 * 127 + 127) / 255 = 127.
        return (outer * alpha + base * (0xFF - alpha) + 127) / 0xFF;
    }

    private record Region(int x, int y) {
    }
}
