/*
 * Builds a DecodedHead from a skin. Base faces are extracted first because the outer extractor
 * blends partial-alpha outer pixels onto them.
 */
package io.github.norletra.facefireworks.skin;

import io.github.norletra.facefireworks.geometry.HeadTexture;

import java.util.Objects;

public final class SkinHeadExtractor {
    private SkinHeadExtractor() {
    }

    public static DecodedHead extract(DecodedSkinImage skin) {
        Objects.requireNonNull(skin, "skin");
        HeadTexture base = BaseHeadUvExtractor.extract(skin);
        OuterRenderTexture outer = OuterHeadUvExtractor.extractAndBlend(skin, base);
        return new DecodedHead(base, outer);
    }
}
