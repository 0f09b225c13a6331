package io.github.norletra.facefireworks.render;

import io.github.norletra.facefireworks.geometry.HeadGeometry;
import io.github.norletra.facefireworks.geometry.HeadTexture;
import io.github.norletra.facefireworks.geometry.ParticlePoint;
import io.github.norletra.facefireworks.skin.DecodedHead;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Renders prepared face particles to a bounded set of nearby players.
 *
 * <p>Sends one particle per packet and reserves the particle budget before doing any
 * packet work.</p>
 */
public final class FaceParticleRenderer {
    /**
     * Together with MAX_RECIPIENTS this bounds fan-out to at most 8 players within 64 blocks per
     * render.
     */
    private static final double MAX_RECIPIENT_DISTANCE = 64.0D;
    private static final int MAX_RECIPIENTS = 8;

    public enum RenderResult {
        RENDERED,
        NO_RECIPIENTS,
        BUDGET_EXHAUSTED
    }

    public PreparedParticleHead prepare(HeadTexture texture, double yawDegrees) {
        // Single-cube preparation of one texture layer.
        return preparePoints(HeadGeometry.sample(texture, FaceRenderConfig.PIXEL_SPACING,
                yawDegrees));
    }

    /** Samples the base layer plus the outer layer shell. */
    public PreparedParticleHead prepare(DecodedHead head, double yawDegrees) {
        List<ParticlePoint> sampled = new ArrayList<>(HeadGeometry.POINT_COUNT
                + head.outer().visiblePixelCount());
        sampled.addAll(HeadGeometry.sample(head.base(),
                FaceRenderConfig.PIXEL_SPACING, yawDegrees));
        sampled.addAll(HeadGeometry.sampleOuter(head.outer(),
                FaceRenderConfig.PIXEL_SPACING, FaceRenderConfig.OUTER_SHELL_OFFSET, yawDegrees));
        return preparePoints(sampled);
    }

    /**
     * Points of the same color reuse one DustParticleOptions at scale 0.45.
     */
    private PreparedParticleHead preparePoints(List<ParticlePoint> sampled) {
        Map<Integer, DustParticleOptions> particlesByColor = new HashMap<>();
        List<PreparedParticleHead.PreparedPoint> prepared = new ArrayList<>(sampled.size());
        for (ParticlePoint point : sampled) {
            DustParticleOptions particle = particlesByColor.computeIfAbsent(point.rgb(),
                    rgb -> new DustParticleOptions(rgb, FaceRenderConfig.PARTICLE_SCALE));
            prepared.add(new PreparedParticleHead.PreparedPoint(point.x(), point.y(), point.z(), particle));
        }
        return new PreparedParticleHead(prepared);
    }

    public RenderResult render(ServerLevel level, Vec3 origin, PreparedParticleHead head,
            FaceRenderBudget budget) {
        List<ServerPlayer> recipients = recipients(level, origin);
        if (recipients.isEmpty()) {
            return RenderResult.NO_RECIPIENTS;
        }
        // Reserves points × recipients for both particles and packets, since each point is its own
        // packet. Rendering goes to all recipients or none; unlike the line renderer, the list is
        // not trimmed to fit.
        if (!budget.tryReserve(head.points().size(), recipients.size())) {
            return RenderResult.BUDGET_EXHAUSTED;
        }

        for (ServerPlayer player : recipients) {
            for (PreparedParticleHead.PreparedPoint point : head.points()) {
                level.sendParticles(player, point.particle(), true, false,
                        origin.x + point.x(), origin.y + point.y(), origin.z + point.z(),
                        // One particle per packet.
                        1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
        }
        return RenderResult.RENDERED;
    }

    private static List<ServerPlayer> recipients(ServerLevel level, Vec3 origin) {
        double maxDistanceSquared = MAX_RECIPIENT_DISTANCE * MAX_RECIPIENT_DISTANCE;
        List<ServerPlayer> recipients = new ArrayList<>(MAX_RECIPIENTS);
        for (ServerPlayer player : level.players()) {
            // Negated so a NaN distance is skipped. Recipients are the first 8 in level.players()
            // order, not the nearest.
            if (!(player.distanceToSqr(origin) <= maxDistanceSquared)) {
                continue;
            }
            recipients.add(player);
            if (recipients.size() == MAX_RECIPIENTS) {
                break;
            }
        }
        return recipients;
    }
}
