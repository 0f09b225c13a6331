/*
 * Pairs a skin's base head texture with its blended outer-layer texture, rejecting null for
 * either.
 */
package io.github.norletra.facefireworks.skin;

import io.github.norletra.facefireworks.geometry.HeadTexture;

import java.util.Objects;

public record DecodedHead(HeadTexture base, OuterRenderTexture outer) {
    public DecodedHead {
        Objects.requireNonNull(base, "base");
        Objects.requireNonNull(outer, "outer");
    }
}
