/*
 * Builds a synthetic 64x64 skin in memory and runs it through the real extractors, giving known
 * pixel values to compare against. createSkin paints each base face a solid color with a 2x2
 * marker in each corner. It can also paint each outer face with an opaque white border and a
 * half-alpha black cross. createBaseHeadTexture sends the base-only image through
 * BaseHeadUvExtractor. createLayeredHead sends the layered image through SkinHeadExtractor, which
 * also blends the outer layer.
 */
package io.github.norletra.facefireworks.skin;

import io.github.norletra.facefireworks.geometry.HeadFace;
import io.github.norletra.facefireworks.geometry.HeadTexture;

import java.util.EnumMap;

public final class FixedTestSkin {
    /**
     * Corner marker colors, the same on every face, unlike FACE_COLORS.
     */
    public static final int TOP_LEFT = 0xFF0000;
    public static final int TOP_RIGHT = 0x00FF00;
    public static final int BOTTOM_LEFT = 0x0000FF;
    public static final int BOTTOM_RIGHT = 0xFFFF00;

    /**
     * The border is opaque white; the cross is black at alpha 0x80, which compose blends onto the
     * base color.
     */
    private static final int OUTER_BORDER_ARGB = 0xFFFFFFFF;
    private static final int OUTER_BLEND_ARGB = 0x80000000;

    /**
     * These origins match the region tables in BaseHeadUvExtractor and OuterHeadUvExtractor, so a
     * change to one needs the others.
     */
    private static final EnumMap<HeadFace, Origin> BASE_ORIGINS = new EnumMap<>(HeadFace.class);
    private static final EnumMap<HeadFace, Origin> OUTER_ORIGINS = new EnumMap<>(HeadFace.class);
    private static final EnumMap<HeadFace, Integer> FACE_COLORS = new EnumMap<>(HeadFace.class);

    static {
        BASE_ORIGINS.put(HeadFace.TOP, new Origin(8, 0));
        BASE_ORIGINS.put(HeadFace.BOTTOM, new Origin(16, 0));
        BASE_ORIGINS.put(HeadFace.RIGHT, new Origin(0, 8));
        BASE_ORIGINS.put(HeadFace.FRONT, new Origin(8, 8));
        BASE_ORIGINS.put(HeadFace.LEFT, new Origin(16, 8));
        BASE_ORIGINS.put(HeadFace.BACK, new Origin(24, 8));

        OUTER_ORIGINS.put(HeadFace.TOP, new Origin(40, 0));
        OUTER_ORIGINS.put(HeadFace.BOTTOM, new Origin(48, 0));
        OUTER_ORIGINS.put(HeadFace.RIGHT, new Origin(32, 8));
        OUTER_ORIGINS.put(HeadFace.FRONT, new Origin(40, 8));
        OUTER_ORIGINS.put(HeadFace.LEFT, new Origin(48, 8));
        OUTER_ORIGINS.put(HeadFace.BACK, new Origin(56, 8));

        FACE_COLORS.put(HeadFace.FRONT, 0x00FFFF);
        FACE_COLORS.put(HeadFace.BACK, 0xFF00FF);
        FACE_COLORS.put(HeadFace.LEFT, 0xFF8000);
        FACE_COLORS.put(HeadFace.RIGHT, 0x8000FF);
        FACE_COLORS.put(HeadFace.TOP, 0x00A080);
        FACE_COLORS.put(HeadFace.BOTTOM, 0x804000);
    }

    private FixedTestSkin() {
    }

    public static HeadTexture createBaseHeadTexture() {
        return BaseHeadUvExtractor.extract(createSkin(false));
    }

    public static DecodedHead createLayeredHead() {
        return SkinHeadExtractor.extract(createSkin(true));
    }

    private static DecodedSkinImage createSkin(boolean includeOuter) {
        // Unpainted pixels stay 0, which is transparent black. The outer regions stay that way
        // when includeOuter is false.
        int[] argb = new int[64 * 64];
        for (HeadFace face : HeadFace.values()) {
            Origin baseOrigin = BASE_ORIGINS.get(face);
            fillBaseFace(argb, baseOrigin, FACE_COLORS.get(face));
            // Corners are painted after the fill so they overwrite it. Offsets 0 and 6 place the
            // squares at rows and columns 0-1 and 6-7 of the face.
            fillCorner(argb, baseOrigin, 0, 0, TOP_LEFT);
            fillCorner(argb, baseOrigin, 6, 0, TOP_RIGHT);
            fillCorner(argb, baseOrigin, 0, 6, BOTTOM_LEFT);
            fillCorner(argb, baseOrigin, 6, 6, BOTTOM_RIGHT);

            if (includeOuter) {
                fillOuterPattern(argb, OUTER_ORIGINS.get(face));
            }
        }
        return new DecodedSkinImage(64, 64, argb);
    }

    private static void fillBaseFace(int[] argb, Origin origin, int rgb) {
        for (int row = 0; row < HeadTexture.FACE_SIZE; row++) {
            for (int column = 0; column < HeadTexture.FACE_SIZE; column++) {
                setPixelRgb(argb, origin.x() + column, origin.y() + row, rgb);
            }
        }
    }

    private static void fillCorner(
            int[] argb,
            Origin origin,
            int offsetX,
            int offsetY,
            int rgb
    ) {
        for (int row = 0; row < 2; row++) {
            for (int column = 0; column < 2; column++) {
                setPixelRgb(argb, origin.x() + offsetX + column, origin.y() + offsetY + row, rgb);
            }
        }
    }

    private static void fillOuterPattern(int[] argb, Origin origin) {
        for (int row = 0; row < HeadTexture.FACE_SIZE; row++) {
            for (int column = 0; column < HeadTexture.FACE_SIZE; column++) {
                // The border test runs first, so where the cross reaches an edge the pixel stays
                // white. For example, row 0, column 3 is border; row 3, column 1 is cross; row 1,
                // column 1 stays transparent.
                boolean border = row == 0
                        || row == HeadTexture.FACE_SIZE - 1
                        || column == 0
                        || column == HeadTexture.FACE_SIZE - 1;
                boolean cross = row == 3 || row == 4 || column == 3 || column == 4;

                if (border) {
                    setPixelArgb(argb, origin.x() + column, origin.y() + row, OUTER_BORDER_ARGB);
                } else if (cross) {
                    setPixelArgb(argb, origin.x() + column, origin.y() + row, OUTER_BLEND_ARGB);
                }
            }
        }
    }

    private static void setPixelRgb(int[] argb, int x, int y, int rgb) {
        // Adds alpha 0xFF so every base pixel is opaque.
        setPixelArgb(argb, x, y, 0xFF000000 | rgb);
    }

    private static void setPixelArgb(int[] argb, int x, int y, int value) {
        // Row-major index into the 64-wide image, so (8, 8) maps to 8 * 64 + 8 = 520.
        argb[y * 64 + x] = value;
    }

    private record Origin(int x, int y) {
    }
}
