package io.github.norletra.facefireworks.render;

import io.github.norletra.facefireworks.geometry.HeadFace;
import io.github.norletra.facefireworks.skin.DecodedHead;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Line-art renderer for Face Fireworks.
 *
 * <p>Converts the decoded skin into contour lines, then draws each line as a short
 * run of overlapping particles, within the per-recipient particle and packet budget.</p>
 */
public final class FaceLineRenderer {
    /**
     * Empty color list; the five-argument render passes it so color dust stays off.
     */
    private static final int[] NO_COLOR_DUST = new int[0];

    /**
     * Builds the segments for both skin layers once, already turned by the yaw, so render only
     * scales and offsets them. A NaN or infinite yaw is rejected because every segment and anchor
     * would carry it.
     */
    public PreparedLineHead prepare(DecodedHead head, double yawDegrees) {
        if (!Double.isFinite(yawDegrees)) {
            throw new IllegalArgumentException("yawDegrees must be finite");
        }
        List<FaceContourExtractor.ContourEdge> baseEdges = FaceContourExtractor.extractBase(head.base());
        List<FaceContourExtractor.ContourEdge> outerEdges = FaceContourExtractor.extractOuter(head.outer());
        List<PreparedLineHead.LineSegment> segments =
                new ArrayList<>((baseEdges.size() + outerEdges.size()) * 2);
        Map<ParticleStyle, DustParticleOptions> particles = new HashMap<>();
        // Only base perimeter geometry is collected; the outer layer passes null, so its perimeter
        // lines are never deduplicated.
        Set<GeometryKey> basePerimeterGeometry = new HashSet<>();

        double basePlane = 1.0D;
        addContours(segments, particles, baseEdges, FaceRenderConfig.PIXEL_SPACING, basePlane, yawDegrees,
                PreparedLineHead.Layer.BASE, basePerimeterGeometry);
        // The outer shell sits 2/16 further out: 1.0 + 0.125 = 1.125.
        double outerPlane = basePlane + 2.0D * 0.0625D;
        // Spacing grows with the plane so four boundaries still reach the face edge: 0.25 × 1.125
        // = 0.28125, and 4 × 0.28125 = 1.125.
        double outerSpacing = FaceRenderConfig.PIXEL_SPACING * outerPlane / basePlane;
        addContours(segments, particles, outerEdges, outerSpacing, outerPlane, yawDegrees,
                PreparedLineHead.Layer.OUTER, null);
        return new PreparedLineHead(segments, colorDustAnchors(outerPlane, yawDegrees));
    }

    public FaceParticleRenderer.RenderResult render(ServerLevel level, Vec3 origin,
            PreparedLineHead head, FaceRenderBudget budget, int ageTicks) {
        return render(level, origin, head, budget, ageTicks, NO_COLOR_DUST);
    }

    /**
     * Sends every segment, and color dust when enabled, to each recipient. The recipient list is
     * cut to what the budget allows, and the whole cost is reserved before any packet goes out.
     */
    public FaceParticleRenderer.RenderResult render(ServerLevel level, Vec3 origin,
            PreparedLineHead head, FaceRenderBudget budget, int ageTicks, int[] colorDustRgb) {
        List<ServerPlayer> recipients = recipients(level, origin);
        if (recipients.isEmpty()) {
            return FaceParticleRenderer.RenderResult.NO_RECIPIENTS;
        }
        List<DustParticleOptions> colorDustParticles = colorDustParticles(colorDustRgb);
        boolean colorDustEnabled = !colorDustParticles.isEmpty();
        int particlesPerRecipient = particlesPerRecipient(head, ageTicks, colorDustEnabled);
        int packetsPerRecipient = packetsPerRecipient(head, ageTicks, colorDustEnabled);
        // An empty head costs nothing, so nothing is sent and the render counts as done.
        if (particlesPerRecipient <= 0 || packetsPerRecipient <= 0) {
            return FaceParticleRenderer.RenderResult.RENDERED;
        }

        // A per-recipient cost saturated at Integer.MAX_VALUE divides to zero here and ends as
        // BUDGET_EXHAUSTED.
        int maxRecipientsByParticles = budget.remaining() / particlesPerRecipient;
        int maxRecipientsByPackets = budget.remainingPackets() / packetsPerRecipient;
        int maxRecipients = Math.min(recipients.size(), Math.min(maxRecipientsByParticles, maxRecipientsByPackets));
        if (maxRecipients <= 0) {
            return FaceParticleRenderer.RenderResult.BUDGET_EXHAUSTED;
        }
        // The first players in level.players() order are kept, not the nearest.
        boolean recipientsLimited = maxRecipients < recipients.size();
        if (recipientsLimited) {
            recipients = recipients.subList(0, maxRecipients);
        }
        if (!budget.tryReserve(particlesPerRecipient, packetsPerRecipient, recipients.size())) {
            return FaceParticleRenderer.RenderResult.BUDGET_EXHAUSTED;
        }
        FaceLineProfile.Frame frame = FaceLineProfile.frame(ageTicks);
        for (ServerPlayer player : recipients) {
            for (PreparedLineHead.LineSegment segment : head.segments()) {
                emitSegment(level, player, origin, segment, frame, ageTicks);
            }
            if (shouldEmitColorDust(head, ageTicks, colorDustEnabled)) {
                emitColorDust(level, player, origin, head, frame, colorDustParticles);
            }
        }
        // A trimmed list still draws for the kept players but reports BUDGET_EXHAUSTED.
        return recipientsLimited
                ? FaceParticleRenderer.RenderResult.BUDGET_EXHAUSTED
                : FaceParticleRenderer.RenderResult.RENDERED;
    }

    /**
     * Appends one segment per rendered edge, plus an accent copy when the edge color calls for
     * one. A perimeter edge whose geometry is already in perimeterGeometry is dropped together
     * with its accent.
     */
    private static void addContours(List<PreparedLineHead.LineSegment> segments,
            Map<ParticleStyle, DustParticleOptions> particles,
            List<FaceContourExtractor.ContourEdge> edges,
            double spacing, double facePlane, double yawDegrees,
            PreparedLineHead.Layer layer, Set<GeometryKey> perimeterGeometry) {
        for (FaceContourExtractor.ContourEdge edge : edges) {
            if (!shouldRender(edge, layer)) {
                continue;
            }
            int overdrawCount = overdrawCount(edge.emphasis());
            PreparedLineHead.LineSegment line = segment(edge, spacing, facePlane, yawDegrees,
                    particle(particles, edge.rgb(), particleScale(FaceRenderConfig.LINE_PARTICLE_SCALE, edge.emphasis())), layer, overdrawCount);
            if (perimeterGeometry != null
                    && edge.kind() == FaceContourExtractor.EdgeKind.PERIMETER
                    && !perimeterGeometry.add(GeometryKey.of(line))) {
                continue;
            }
            segments.add(line);

            if (VisibilityAccentSelector.shouldAccentContour(edge.rgb())) {
                segments.add(segment(edge, spacing, facePlane, yawDegrees,
                        particle(particles, VisibilityAccentSelector.accentRgb(edge.rgb()),
                                particleScale(FaceRenderConfig.LINE_ACCENT_PARTICLE_SCALE, edge.emphasis())), PreparedLineHead.Layer.ACCENT,
                        Math.max(1, overdrawCount - 1)));
            }
        }
    }

    /**
     * Base perimeter and front edges always render. Left, right and top edges need emphasis 3 on
     * the base layer or 4 on the outer layer. Back and bottom edges never render.
     */
    private static boolean shouldRender(FaceContourExtractor.ContourEdge edge,
            PreparedLineHead.Layer layer) {
        if (layer == PreparedLineHead.Layer.BASE && edge.kind() == FaceContourExtractor.EdgeKind.PERIMETER) {
            return true;
        }
        if (edge.face() == HeadFace.FRONT) {
            return true;
        }
        if (edge.face() != HeadFace.LEFT
                && edge.face() != HeadFace.RIGHT
                && edge.face() != HeadFace.TOP) {
            return false;
        }
        int minimumEmphasis = layer == PreparedLineHead.Layer.OUTER
                ? FaceRenderConfig.LINE_OUTER_SECONDARY_FACE_MIN_EMPHASIS
                : FaceRenderConfig.LINE_SECONDARY_FACE_MIN_EMPHASIS;
        return edge.emphasis() >= minimumEmphasis;
    }

    static int particlesPerRecipient(PreparedLineHead head, int ageTicks) {
        return particlesPerRecipient(head, ageTicks, false);
    }

    /**
     * Must match emitSegment and emitColorDust. Each segment sends 5 samples of overdrawCount
     * particles, accent segments add one firework on glow ticks, and each anchor adds one dust.
     * Example: an accent segment with overdraw 4 at tick 8 costs 5 × 4 + 1 = 21. The sum is kept
     * in a long and saturates at Integer.MAX_VALUE.
     */
    static int particlesPerRecipient(PreparedLineHead head, int ageTicks, boolean colorDustEnabled) {
        if (ageTicks < 0) {
            throw new IllegalArgumentException("ageTicks must be non-negative");
        }
        long count = 0L;
        for (PreparedLineHead.LineSegment segment : head.segments()) {
            count += (long) FaceRenderConfig.LINE_SAMPLES_PER_SEGMENT * segment.overdrawCount();
            if (shouldEmitGlowAssist(segment, ageTicks)) {
                count++;
            }
            if (count >= Integer.MAX_VALUE) {
                return Integer.MAX_VALUE;
            }
        }
        if (shouldEmitColorDust(head, ageTicks, colorDustEnabled)) {
            count += head.colorDustAnchors().size() * FaceRenderConfig.LINE_COLOR_DUST_PARTICLES_PER_POINT;
        }
        return count >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) count;
    }

    static int packetsPerRecipient(PreparedLineHead head, int ageTicks) {
        return packetsPerRecipient(head, ageTicks, false);
    }

    /**
     * Counts sendParticles calls, not particles. That is 5 per segment whatever its overdraw, plus
     * one per glow assist and one per anchor. Must stay in step with the emit methods.
     */
    static int packetsPerRecipient(PreparedLineHead head, int ageTicks, boolean colorDustEnabled) {
        if (ageTicks < 0) {
            throw new IllegalArgumentException("ageTicks must be non-negative");
        }
        long count = 0L;
        for (PreparedLineHead.LineSegment segment : head.segments()) {
            count += FaceRenderConfig.LINE_SAMPLES_PER_SEGMENT;
            if (shouldEmitGlowAssist(segment, ageTicks)) {
                count++;
            }
            if (count >= Integer.MAX_VALUE) {
                return Integer.MAX_VALUE;
            }
        }
        if (shouldEmitColorDust(head, ageTicks, colorDustEnabled)) {
            count += head.colorDustAnchors().size();
        }
        return count >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) count;
    }

    /**
     * Accent segments get a firework at their midpoint on ticks 0, 4, 8 and so on.
     */
    static boolean shouldEmitGlowAssist(PreparedLineHead.LineSegment segment, int ageTicks) {
        return ageTicks >= 0
                && segment.layer() == PreparedLineHead.Layer.ACCENT
                && ageTicks % FaceRenderConfig.LINE_GLOW_ASSIST_INTERVAL_TICKS == 0;
    }

    /**
     * LINE_COLOR_DUST_INTERVAL_TICKS is 1, so once enabled and anchored, dust goes out every tick.
     */
    static boolean shouldEmitColorDust(PreparedLineHead head, int ageTicks, boolean colorDustEnabled) {
        return ageTicks >= 0
                && colorDustEnabled
                && !head.colorDustAnchors().isEmpty()
                && ageTicks % FaceRenderConfig.LINE_COLOR_DUST_INTERVAL_TICKS == 0;
    }

    /**
     * t runs 0, 0.25, 0.5, 0.75, 1, so both endpoints are drawn and neighbouring segments meet.
     * Each sample stacks overdrawCount particles with zero spread and speed on one point to
     * thicken the line.
     */
    private static void emitSegment(ServerLevel level, ServerPlayer player, Vec3 origin,
            PreparedLineHead.LineSegment segment, FaceLineProfile.Frame frame, int ageTicks) {
        int samples = FaceRenderConfig.LINE_SAMPLES_PER_SEGMENT;
        for (int sample = 0; sample < samples; sample++) {
            double t = samples == 1
                    ? 0.5D
                    : sample / (double) (samples - 1);
            double localX = lerp(segment.startX(), segment.endX(), t) * frame.scale();
            double localY = lerp(segment.startY(), segment.endY(), t) * frame.scale() + frame.verticalDrift();
            double localZ = lerp(segment.startZ(), segment.endZ(), t) * frame.scale();
            level.sendParticles(player, segment.particle(), true, false,
                    origin.x + localX, origin.y + localY, origin.z + localZ,
                    segment.overdrawCount(), 0.0D, 0.0D, 0.0D, 0.0D);
        }
        if (shouldEmitGlowAssist(segment, ageTicks)) {
            double localX = lerp(segment.startX(), segment.endX(), 0.5D) * frame.scale();
            double localY = lerp(segment.startY(), segment.endY(), 0.5D) * frame.scale() + frame.verticalDrift();
            double localZ = lerp(segment.startZ(), segment.endZ(), 0.5D) * frame.scale();
            level.sendParticles(player, ParticleTypes.FIREWORK, true, false,
                    origin.x + localX, origin.y + localY, origin.z + localZ,
                    FaceRenderConfig.LINE_GLOW_ASSIST_PARTICLES_PER_SEGMENT, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    private static void emitColorDust(ServerLevel level, ServerPlayer player, Vec3 origin,
            PreparedLineHead head, FaceLineProfile.Frame frame, List<DustParticleOptions> colorDustParticles) {
        for (int index = 0; index < head.colorDustAnchors().size(); index++) {
            PreparedLineHead.ColorDustAnchor anchor = head.colorDustAnchors().get(index);
            // Colors cycle by anchor index: with three colors, anchors 0, 3, 6 and so on share the
            // first.
            DustParticleOptions particle = colorDustParticles.get(index % colorDustParticles.size());
            level.sendParticles(player, particle, true, false,
                    origin.x + anchor.x() * frame.scale(),
                    origin.y + anchor.y() * frame.scale() + frame.verticalDrift(),
                    origin.z + anchor.z() * frame.scale(),
                    FaceRenderConfig.LINE_COLOR_DUST_PARTICLES_PER_POINT, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * Builds two bands of 16 anchors, one above and one below the head, 0.12 past the outer front
     * face. With outerPlane 1.125 the horizontal span is ±1.18125, the height ±1.465 and the depth
     * −1.245, before jitter. The fixed jitter repeats every 4 and 3 points, so the bands are not
     * straight rows. Only x and z are rotated, since the yaw turns about the vertical axis.
     */
    private static List<PreparedLineHead.ColorDustAnchor> colorDustAnchors(double outerPlane,
            double yawDegrees) {
        int pointsPerBand = FaceRenderConfig.LINE_COLOR_DUST_POINTS_PER_BAND;
        if (pointsPerBand <= 0) {
            return List.of();
        }
        List<PreparedLineHead.ColorDustAnchor> anchors = new ArrayList<>(pointsPerBand * 2);
        double horizontalSpan = outerPlane * FaceRenderConfig.LINE_COLOR_DUST_HORIZONTAL_SPAN_RATIO;
        for (int bandSign : new int[] {1, -1}) {
            for (int pointIndex = 0; pointIndex < pointsPerBand; pointIndex++) {
                double t = pointsPerBand == 1 ? 0.5D : pointIndex / (double) (pointsPerBand - 1);
                double horizontal = lerp(-horizontalSpan, horizontalSpan, t);
                double verticalJitter = switch (pointIndex % 4) {
                    case 1 -> FaceRenderConfig.LINE_COLOR_DUST_VERTICAL_JITTER;
                    case 2 -> -FaceRenderConfig.LINE_COLOR_DUST_VERTICAL_JITTER;
                    case 3 -> 0.055D;
                    default -> 0.0D;
                };
                double depthJitter = switch (pointIndex % 3) {
                    case 0 -> -FaceRenderConfig.LINE_COLOR_DUST_DEPTH_JITTER;
                    case 2 -> FaceRenderConfig.LINE_COLOR_DUST_DEPTH_JITTER;
                    default -> 0.0D;
                };
                double vertical = bandSign * (outerPlane + FaceRenderConfig.LINE_COLOR_DUST_VERTICAL_GAP + verticalJitter);
                double depth = -outerPlane - FaceRenderConfig.LINE_COLOR_DUST_FRONT_GAP + depthJitter;
                Rotated rotated = rotate(horizontal, depth, yawDegrees);
                anchors.add(new PreparedLineHead.ColorDustAnchor(rotated.x(), vertical, rotated.z()));
            }
        }
        return anchors;
    }

    /**
     * Null or empty input yields an empty list, which disables color dust. The top byte is masked
     * off, so values that differ only there count as one color. Repeats are dropped so that the
     * cycle in emitColorDust gives each distinct color an equal share.
     */
    private static List<DustParticleOptions> colorDustParticles(int[] rgbValues) {
        if (rgbValues == null || rgbValues.length == 0) {
            return List.of();
        }
        List<DustParticleOptions> particles = new ArrayList<>(rgbValues.length);
        Set<Integer> seen = new HashSet<>();
        for (int rgb : rgbValues) {
            int normalized = rgb & 0x00FFFFFF;
            if (seen.add(normalized)) {
                particles.add(new DustParticleOptions(normalized, FaceRenderConfig.LINE_COLOR_DUST_PARTICLE_SCALE));
            }
        }
        return List.copyOf(particles);
    }

    private static PreparedLineHead.LineSegment segment(FaceContourExtractor.ContourEdge edge,
            double spacing, double facePlane, double yawDegrees, DustParticleOptions particle,
            PreparedLineHead.Layer layer, int overdrawCount) {
        // Boundaries 0 to 8 map to −4 to +4 spacings from the face center, and rows grow downward.
        // With base spacing 0.25, boundary 0 gives −1.0 horizontally and +1.0 vertically.
        double startHorizontal = boundaryHorizontal(edge.startColumnBoundary(), spacing);
        double startVertical = boundaryVertical(edge.startRowBoundary(), spacing);
        double endHorizontal = boundaryHorizontal(edge.endColumnBoundary(), spacing);
        double endVertical = boundaryVertical(edge.endRowBoundary(), spacing);

        // The point is placed on the face plane and then turned by the yaw; y is unchanged by the
        // rotation.
        FaceBasis basis = basis(edge.face());
        FacePoint startPoint = basis.point(startHorizontal, startVertical, facePlane);
        FacePoint endPoint = basis.point(endHorizontal, endVertical, facePlane);
        Rotated start = rotate(startPoint.x(), startPoint.z(), yawDegrees);
        Rotated end = rotate(endPoint.x(), endPoint.z(), yawDegrees);
        return new PreparedLineHead.LineSegment(
                start.x(), startPoint.y(), start.z(),
                end.x(), endPoint.y(), end.z(),
                particle, layer, overdrawCount);
    }

    /**
     * Each normal points outward from the head center. The horizontal and vertical axes make
     * column and row offsets land on that face.
     */
    private static FaceBasis basis(HeadFace face) {
        return switch (face) {
            case FRONT -> new FaceBasis(new Axis(0.0D, 0.0D, -1.0D),
                    new Axis(1.0D, 0.0D, 0.0D), new Axis(0.0D, 1.0D, 0.0D));
            case BACK -> new FaceBasis(new Axis(0.0D, 0.0D, 1.0D),
                    new Axis(-1.0D, 0.0D, 0.0D), new Axis(0.0D, 1.0D, 0.0D));
            case LEFT -> new FaceBasis(new Axis(-1.0D, 0.0D, 0.0D),
                    new Axis(0.0D, 0.0D, -1.0D), new Axis(0.0D, 1.0D, 0.0D));
            case RIGHT -> new FaceBasis(new Axis(1.0D, 0.0D, 0.0D),
                    new Axis(0.0D, 0.0D, 1.0D), new Axis(0.0D, 1.0D, 0.0D));
            case TOP -> new FaceBasis(new Axis(0.0D, 1.0D, 0.0D),
                    new Axis(1.0D, 0.0D, 0.0D), new Axis(0.0D, 0.0D, 1.0D));
            case BOTTOM -> new FaceBasis(new Axis(0.0D, -1.0D, 0.0D),
                    new Axis(1.0D, 0.0D, 0.0D), new Axis(0.0D, 0.0D, -1.0D));
        };
    }

    private static double boundaryHorizontal(int columnBoundary, double spacing) {
        return (columnBoundary - 4.0D) * spacing;
    }

    private static double boundaryVertical(int rowBoundary, double spacing) {
        return (4.0D - rowBoundary) * spacing;
    }

    /**
     * Rotates (x, z) about the vertical axis; at 90 degrees, (1, 0) becomes (0, 1).
     */
    private static Rotated rotate(double x, double z, double yawDegrees) {
        double radians = Math.toRadians(yawDegrees);
        double sin = Math.sin(radians);
        double cos = Math.cos(radians);
        return new Rotated(x * cos - z * sin, x * sin + z * cos);
    }

    /**
     * Emphasis 1 stacks 2 particles, each further step adds one, and the count caps at 6 from
     * emphasis 5 up.
     */
    private static int overdrawCount(int emphasis) {
        return Math.min(FaceRenderConfig.LINE_MAX_OVERDRAW_COUNT, FaceRenderConfig.LINE_OVERDRAW_COUNT + emphasis - 1);
    }

    /**
     * Example: base 0.52 at emphasis 3 gives 0.64.
     */
    private static float particleScale(float baseScale, int emphasis) {
        return baseScale + FaceRenderConfig.LINE_EMPHASIS_PARTICLE_SCALE_STEP * (emphasis - 1);
    }

    /**
     * Segments with the same color and scale share one DustParticleOptions instance.
     */
    private static DustParticleOptions particle(Map<ParticleStyle, DustParticleOptions> particles,
            int rgb, float scale) {
        return particles.computeIfAbsent(new ParticleStyle(rgb, scale),
                style -> new DustParticleOptions(style.rgb(), style.scale()));
    }

    private static double lerp(double start, double end, double amount) {
        return start + (end - start) * amount;
    }

    /**
     * Same rule as FaceParticleRenderer: players within 64 blocks (4096 = 64²), at most 8, in
     * level.players() order. The negated test also skips a NaN distance.
     */
    private static List<ServerPlayer> recipients(ServerLevel level, Vec3 origin) {
        double maxDistanceSquared = FaceRenderConfig.DRAW_DISTANCE * FaceRenderConfig.DRAW_DISTANCE;
        List<ServerPlayer> recipients = new ArrayList<>(FaceRenderConfig.MAX_RECIPIENTS_PER_HEAD);
        for (ServerPlayer player : level.players()) {
            if (!(player.distanceToSqr(origin) <= maxDistanceSquared)) {
                continue;
            }
            recipients.add(player);
            if (recipients.size() == FaceRenderConfig.MAX_RECIPIENTS_PER_HEAD) {
                break;
            }
        }
        return recipients;
    }

    private record ParticleStyle(int rgb, float scale) {
    }

    private record Rotated(double x, double z) {
    }

    private record Axis(double x, double y, double z) {
    }

    /**
     * Maps a face's column and row offsets onto world axes; rows advance downward.
     */
    private record FaceBasis(Axis normal, Axis horizontal, Axis vertical) {
        private FacePoint point(double horizontalOffset, double verticalOffset, double facePlane) {
            return new FacePoint(
                    normal.x() * facePlane + horizontal.x() * horizontalOffset + vertical.x() * verticalOffset,
                    normal.y() * facePlane + horizontal.y() * horizontalOffset + vertical.y() * verticalOffset,
                    normal.z() * facePlane + horizontal.z() * horizontalOffset + vertical.z() * verticalOffset);
        }
    }

    private record FacePoint(double x, double y, double z) {
    }

    /**
     * Direction-independent key for a segment's endpoints, so coinciding base
     * perimeter lines are drawn only once.
     */
    private record GeometryKey(Endpoint first, Endpoint second) {
        private static GeometryKey of(PreparedLineHead.LineSegment segment) {
            Endpoint start = Endpoint.of(segment.startX(), segment.startY(), segment.startZ());
            Endpoint end = Endpoint.of(segment.endX(), segment.endY(), segment.endZ());
            // Endpoints are ordered so that a segment and its reverse produce equal keys.
            return start.compareTo(end) <= 0 ? new GeometryKey(start, end) : new GeometryKey(end, start);
        }
    }

    private record Endpoint(long x, long y, long z) implements Comparable<Endpoint> {
        private static Endpoint of(double x, double y, double z) {
            return new Endpoint(bits(x), bits(y), bits(z));
        }

        /**
         * Positive and negative zero are folded together so they compare equal. Other values match
         * only on identical bits, so near-equal endpoints stay distinct.
         */
        private static long bits(double value) {
            return Double.doubleToLongBits(value == 0.0D ? 0.0D : value);
        }

        @Override
        public int compareTo(Endpoint other) {
            // Unsigned bit order is not numeric order. It only has to be a consistent total order
            // for choosing which endpoint comes first.
            int xCompare = Long.compareUnsigned(x, other.x);
            if (xCompare != 0) {
                return xCompare;
            }
            int yCompare = Long.compareUnsigned(y, other.y);
            if (yCompare != 0) {
                return yCompare;
            }
            return Long.compareUnsigned(z, other.z);
        }
    }
}
