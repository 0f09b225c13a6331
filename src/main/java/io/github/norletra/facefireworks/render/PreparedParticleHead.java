/*
 * Immutable list of positioned dust particles for the static renderer, copied on construction so
 * later changes to the source list don't leak in.
 */
package io.github.norletra.facefireworks.render;

import java.util.List;

import net.minecraft.core.particles.DustParticleOptions;

public record PreparedParticleHead(List<PreparedParticleHead.PreparedPoint> points) {
    public PreparedParticleHead {
        points = List.copyOf(points);
    }

    public record PreparedPoint(
            double x,
            double y,
            double z,
            DustParticleOptions particle
    ) {
    }
}
