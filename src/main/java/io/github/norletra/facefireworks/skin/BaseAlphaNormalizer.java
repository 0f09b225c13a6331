/*
 * Forces a packed ARGB color fully opaque while leaving its RGB bits unchanged.
 */
package io.github.norletra.facefireworks.skin;

public final class BaseAlphaNormalizer {
    private BaseAlphaNormalizer() {
    }

    public static int normalize(int argb) {
        return 0xFF000000 | (argb & 0x00FFFFFF);
    }
}
