/*
 * Turns a decoded head into a fixed list of burst points once, then sends them as dust particles
 * each tick. prepare samples the base and outer shells, adds accent points where the selector
 * asks, and caches one particle style per colour and size. render places each prepared point along
 * its direction, scaled by the frame from FaceBurstProfile and shifted down by its drift. Only
 * nearby players receive particles, and only as many of them as the shared budget can pay for in
 * full.
 */
package io.github.norletra.facefireworks.render;

import io.github.norletra.facefireworks.geometry.HeadFace;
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

/** Renders a head as an expanding burst of dust particles. */
public final class FaceBurstRenderer {
    /**
     * Point order in the result is base (each followed by its accent, if any), then outer; each
     * point's list index feeds its trajectory seed.
     */
    public PreparedBurstHead prepare(DecodedHead head, double bodyYaw) {
        List<ParticlePoint> basePoints = HeadGeometry.sample(head.base(), FaceRenderConfig.PIXEL_SPACING, bodyYaw);
        List<ParticlePoint> outer = HeadGeometry.sampleOuter(
                head.outer(),
                FaceRenderConfig.PIXEL_SPACING,
                FaceRenderConfig.OUTER_SHELL_OFFSET,
                bodyYaw
        );
        List<PreparedBurstHead.BurstPoint> points = new ArrayList<>(
                basePoints.size() + outer.size() + 168
        );
        // Shared across every point of this head, so points with the same rgb and scale reuse one
        // options object.
        Map<ParticleStyle, DustParticleOptions> particles = new HashMap<>();
        int basePointIndex = 0;
        // Base points are sampled face by face in row-major order, matching this iteration.
        for (HeadFace face : HeadFace.values()) {
            for (int row = 0; row < HeadTexture.FACE_SIZE; row++) {
                for (int column = 0; column < HeadTexture.FACE_SIZE; column++) {
                    ParticlePoint point = basePoints.get(basePointIndex++);
                    points.add(prepareTrajectory(
                            point,
                            PreparedBurstHead.Layer.BASE,
                            particle(particles, point.rgb(), FaceRenderConfig.BURST_PARTICLE_SCALE),
                            points.size()
                    ));
                    int baseRgb = head.base().rgb(face, row, column);
                    // The accent is judged on the base texture cell colour, not the sampled point
                    // colour, and is added right after its base point at the same position.
                    if (VisibilityAccentSelector.shouldAccent(baseRgb, row, column)) {
                        points.add(prepareTrajectory(
                                point,
                                PreparedBurstHead.Layer.ACCENT,
                                particle(
                                        particles,
                                        FaceRenderConfig.ACCENT_RGB,
                                        FaceRenderConfig.ACCENT_PARTICLE_SCALE
                                ),
                                points.size()
                        ));
                    }
                }
            }
        }
        for (ParticlePoint point : outer) {
            points.add(prepareTrajectory(
                    point,
                    PreparedBurstHead.Layer.OUTER,
                    particle(particles, point.rgb(), FaceRenderConfig.BURST_PARTICLE_SCALE),
                    points.size()
            ));
        }
        return new PreparedBurstHead(points);
    }

    public FaceParticleRenderer.RenderResult render(
            ServerLevel level,
            Vec3 origin,
            PreparedBurstHead head,
            FaceRenderBudget budget,
            int ageTicks
    ) {
        // Players are gathered before any budget is touched, so a head nobody can see costs
        // nothing.
        List<ServerPlayer> recipients = recipients(level, origin);
        if (recipients.isEmpty()) {
            return FaceParticleRenderer.RenderResult.NO_RECIPIENTS;
        }

        FaceBurstProfile.Frame frame = FaceBurstProfile.frame(ageTicks);
        // Cost of one full copy of the head for one player; for example 200 points with an
        // overdraw of 2 would cost 400.
        int perRecipient = head.points().size() * FaceRenderConfig.BURST_OVERDRAW_COUNT;
        // A head with no points yields zero, reported as exhausted rather than dividing by zero;
        // otherwise 1000 remaining at 400 each allows 2 players.
        int allowedRecipients = perRecipient == 0
                ? 0
                : Math.min(recipients.size(), budget.remaining() / perRecipient);
        if (allowedRecipients <= 0) {
            return FaceParticleRenderer.RenderResult.BUDGET_EXHAUSTED;
        }
        // Players beyond the allowance are dropped from the end, in the order level.players()
        // listed them.
        boolean limitedByBudget = allowedRecipients < recipients.size();
        if (limitedByBudget) {
            recipients = recipients.subList(0, allowedRecipients);
        }
        // The reservation is made for all kept players at once; if it fails nothing is sent.
        if (!budget.tryReserve(perRecipient, recipients.size())) {
            return FaceParticleRenderer.RenderResult.BUDGET_EXHAUSTED;
        }

        // Wave and growth combine into one factor applied to every direction component; drift only
        // moves y.
        double scale = frame.baseScale() * frame.waveScaleMultiplier();
        for (ServerPlayer recipient : recipients) {
            for (PreparedBurstHead.BurstPoint point : head.points()) {
                double x = origin.x + point.directionX() * scale;
                double y = origin.y + point.directionY() * scale + frame.verticalDrift();
                double z = origin.z + point.directionZ() * scale;
                level.sendParticles(recipient, point.particle(), true, false, x, y, z, FaceRenderConfig.BURST_OVERDRAW_COUNT, 0.0, 0.0, 0.0, 0.0);
            }
        }
        // A partial render still reports exhaustion so the caller can tell that some players were
        // skipped.
        return limitedByBudget
                ? FaceParticleRenderer.RenderResult.BUDGET_EXHAUSTED
                : FaceParticleRenderer.RenderResult.RENDERED;
    }

    private static PreparedBurstHead.BurstPoint prepareTrajectory(
            ParticlePoint point,
            PreparedBurstHead.Layer layer,
            DustParticleOptions particle,
            int index
    ) {
        // Accent and outer points travel at their own speed multiplier, so layers spread apart as
        // the burst grows.
        double layerBias = switch (layer) {
            case BASE -> 1.0;
            case ACCENT -> FaceRenderConfig.ACCENT_SPEED_MULTIPLIER;
            case OUTER -> FaceRenderConfig.OUTER_SPEED_MULTIPLIER;
        };
        return new PreparedBurstHead.BurstPoint(
                point.x() * layerBias,
                point.y() * layerBias,
                point.z() * layerBias,
                particle,
                layer,
                trajectorySeed(point, layer, index)
        );
    }

    private static DustParticleOptions particle(
            Map<ParticleStyle, DustParticleOptions> fixedParticles,
            int rgb,
            float scale
    ) {
        return fixedParticles.computeIfAbsent(
                new ParticleStyle(rgb, scale),
                style -> new DustParticleOptions(style.rgb(), style.scale())
        );
    }

    private static long trajectorySeed(ParticlePoint point, PreparedBurstHead.Layer layer, int index) {
        // Position, colour, layer and list index are each folded in, so two points at the same
        // spot still get different seeds when layer or index differs.
        long seed = 0x9E3779B97F4A7C15L
                ^ Double.doubleToLongBits(point.x() * 31.0 + point.y() * 17.0 + point.z() * 13.0)
                ^ ((long) point.rgb() << 19)
                ^ ((long) layer.ordinal() << 11)
                ^ (index * 7146057691288625177L);
        return mix(seed);
    }

    /**
     * Alternating xor-shifts and multiplies spread every input bit across the whole result, so
     * nearby seeds give unrelated values.
     */
    private static long mix(long value) {
        value ^= value >>> 30;
        value *= 0xBF58476D1CE4E5B9L;
        value ^= value >>> 27;
        value *= 0x94D049BB133111EBL;
        return value ^ (value >>> 31);
    }

    private static List<ServerPlayer> recipients(ServerLevel level, Vec3 origin) {
        double maxDistanceSquared = FaceRenderConfig.DRAW_DISTANCE * FaceRenderConfig.DRAW_DISTANCE;
        List<ServerPlayer> result = new ArrayList<>(FaceRenderConfig.MAX_RECIPIENTS_PER_HEAD);
        for (ServerPlayer player : level.players()) {
            // Written as a negation so a NaN distance, for which the comparison is false, is also
            // skipped.
            if (!(player.distanceToSqr(origin) <= maxDistanceSquared)) {
                continue;
            }
            result.add(player);
            // Stops as soon as the cap is reached, so the first players in level order win.
            if (result.size() == FaceRenderConfig.MAX_RECIPIENTS_PER_HEAD) {
                return result;
            }
        }
        return result;
    }

    private record ParticleStyle(int rgb, float scale) {
    }
}
