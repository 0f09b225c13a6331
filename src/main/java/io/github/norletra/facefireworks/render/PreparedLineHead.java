/*
 * Immutable line-drawn face: colored segments between start and end points, each with a layer and
 * an overdraw count, plus anchor positions for color dust.
 */
package io.github.norletra.facefireworks.render;

import java.util.List;

import net.minecraft.core.particles.DustParticleOptions;

public record PreparedLineHead(
        List<PreparedLineHead.LineSegment> segments,
        List<PreparedLineHead.ColorDustAnchor> colorDustAnchors
) {
    /**
     * Builds a head with no color-dust anchors.
     */
    public PreparedLineHead(List<LineSegment> segments) {
        this(segments, List.of());
    }

    public PreparedLineHead {
        // Both lists are copied into unmodifiable lists; List.copyOf throws on a null list or a
        // null element.
        segments = List.copyOf(segments);
        colorDustAnchors = List.copyOf(colorDustAnchors);
    }

    public enum Layer {
        BASE,
        OUTER,
        ACCENT
    }

    public record LineSegment(
            double startX,
            double startY,
            double startZ,
            double endX,
            double endY,
            double endZ,
            DustParticleOptions particle,
            Layer layer,
            int overdrawCount
    ) {
        public LineSegment {
            // Segments with an overdraw count of zero or less are rejected when they are built.
            if (overdrawCount <= 0) {
                throw new IllegalArgumentException("overdrawCount must be positive");
            }
        }
    }

    public record ColorDustAnchor(double x, double y, double z) {
    }
}
