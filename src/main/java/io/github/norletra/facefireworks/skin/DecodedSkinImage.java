package io.github.norletra.facefireworks.skin;

import java.util.Objects;

/**
 * A decoded skin picture: ARGB pixels in row-major order, indexed y * width + x. Height 32 marks
 * an old skin without the outer layer.
 */
public final class DecodedSkinImage {
    private final int width;
    private final int height;
    private final int[] pixels;

    /**
     * The array is cloned, so later writes to the caller's array do not change the image.
     */
    public DecodedSkinImage(int width, int height, int[] argb) {
        Objects.requireNonNull(argb, "argb");
        if (width <= 0 || height <= 0 || argb.length != width * height) {
            throw new IllegalArgumentException("Expected " + width + "x" + height + " pixels, got " + argb.length);
        }
        this.width = width;
        this.height = height;
        this.pixels = argb.clone();
    }

    public int height() {
        return height;
    }

    /**
     * The pixel with its alpha. Coordinates outside the image throw.
     */
    public int argb(int x, int y) {
        Objects.checkIndex(x, width);
        Objects.checkIndex(y, height);
        return pixels[y * width + x];
    }
}
