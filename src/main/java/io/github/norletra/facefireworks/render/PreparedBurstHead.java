/*
 * Immutable list of burst points, each holding direction components, a dust particle, a layer and
 * a jitter seed; List.copyOf rejects a null list or null elements.
 */
package io.github.norletra.facefireworks.render;

import java.util.List;

import net.minecraft.core.particles.DustParticleOptions;

public record PreparedBurstHead(List<PreparedBurstHead.BurstPoint> points) {
    public PreparedBurstHead {
        points = List.copyOf(points);
    }

    public enum Layer {
        BASE,
        OUTER,
        ACCENT
    }

    public record BurstPoint(
            double directionX,
            double directionY,
            double directionZ,
            DustParticleOptions particle,
            Layer layer,
            long jitterSeed
    ) {
    }
}
