/*
 * Queues prepared face renders and drives them once per server tick, using a static point renderer
 * or a line renderer for each head. Scheduling prepares the head at once, checks the thread and
 * capacity, and stores it with its own delay and age counters. Each tick() call shares one
 * particle budget among the heads in list order, counts down delays, draws a frame when the age
 * falls on the mode's frame interval, and drops heads whose age reaches the mode's duration. Both
 * scheduling and ticking must run on the server thread; any other thread gets an exception.
 */
package io.github.norletra.facefireworks.render;

import io.github.norletra.facefireworks.FaceFireworks;
import io.github.norletra.facefireworks.geometry.HeadTexture;
import io.github.norletra.facefireworks.skin.DecodedHead;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public final class FaceRenderScheduler {
    private static final int WARN_INTERVAL_TICKS = 200;
    /**
     * Shared empty array used when no color-dust colors are given, so a head never holds a null
     * color array.
     */
    private static final int[] NO_COLOR_DUST = new int[0];
    private final FaceParticleRenderer renderer;
    private final FaceLineRenderer lineRenderer;
    private final List<ActiveHead> activeHeads = new ArrayList<>(FaceRenderConfig.MAX_ACTIVE_HEADS);
    /**
     * Counts calls to tick(); used only to space out budget warnings.
     */
    private long tick;
    /**
     * Starts one interval in the past, so the first exhaustion, even at tick 0, is logged at once.
     */
    private long lastBudgetWarningTick = -WARN_INTERVAL_TICKS;

    public FaceRenderScheduler(FaceParticleRenderer renderer) {
        this.renderer = renderer;
        this.lineRenderer = new FaceLineRenderer();
    }

    /**
     * The texture is turned into points at the given yaw before the thread and capacity checks
     * run.
     */
    public boolean schedule(ServerLevel level, Vec3 origin, HeadTexture texture, double yawDegrees) {
        return scheduleStatic(level, origin, renderer.prepare(texture, yawDegrees), 0);
    }

    public boolean schedule(ServerLevel level, Vec3 origin, DecodedHead head, double yawDegrees) {
        return scheduleStatic(level, origin, renderer.prepare(head, yawDegrees), 0);
    }

    public boolean scheduleDelayed(
            ServerLevel level,
            Vec3 origin,
            DecodedHead head,
            double yawDegrees,
            int delayTicks
    ) {
        return scheduleStatic(level, origin, renderer.prepare(head, yawDegrees), delayTicks);
    }

    public boolean scheduleLine(
            ServerLevel level,
            Vec3 origin,
            DecodedHead head,
            double yawDegrees,
            int delayTicks
    ) {
        return scheduleLine(level, origin, head, yawDegrees, delayTicks, NO_COLOR_DUST);
    }

    public boolean scheduleLine(
            ServerLevel level,
            Vec3 origin,
            DecodedHead head,
            double yawDegrees,
            int delayTicks,
            int[] colorDustRgb
    ) {
        // The delay is checked before the line head is prepared, so a negative delay throws
        // without doing that work.
        validateDelay(delayTicks);
        return add(level, origin, null, lineRenderer.prepare(head, yawDegrees), delayTicks, RenderMode.LINE, colorDustRgb);
    }

    private boolean scheduleStatic(
            ServerLevel level,
            Vec3 origin,
            PreparedParticleHead preparedHead,
            int delayTicks
    ) {
        validateDelay(delayTicks);
        return add(level, origin, preparedHead, null, delayTicks, RenderMode.STATIC, NO_COLOR_DUST);
    }

    private boolean add(
            ServerLevel level,
            Vec3 origin,
            PreparedParticleHead preparedHead,
            PreparedLineHead preparedLineHead,
            int delayTicks,
            RenderMode mode,
            int[] colorDustRgb
    ) {
        if (!level.getServer().isSameThread()) {
            throw new IllegalStateException("Face renders must be scheduled on the server thread");
        }
        // A full list refuses the head by returning false.
        if (activeHeads.size() >= FaceRenderConfig.MAX_ACTIVE_HEADS) {
            return false;
        }
        activeHeads.add(
                new ActiveHead(level, origin, preparedHead, preparedLineHead, delayTicks, mode, colorDustRgb)
        );
        return true;
    }

    public void tick(MinecraftServer server) {
        if (!server.isSameThread()) {
            throw new IllegalStateException("Face rendering must run on the server thread");
        }
        // A new budget each tick, spent by heads in list order, so earlier heads draw first and
        // later ones may be cut short.
        FaceRenderBudget budget = new FaceRenderBudget(FaceRenderConfig.MAX_RECIPIENT_PARTICLES_PER_TICK);
        boolean budgetExhausted = false;
        Iterator<ActiveHead> iterator = activeHeads.iterator();
        while (iterator.hasNext()) {
            ActiveHead active = iterator.next();
            // A head with delay d skips d ticks without aging; with a delay of 2 it draws its
            // first frame, at age 0, on the third tick.
            if (active.delayTicksRemaining > 0) {
                active.delayTicksRemaining--;
                continue;
            }

            int frameInterval = active.mode == RenderMode.LINE
                    ? FaceRenderConfig.LINE_FRAME_INTERVAL_TICKS
                    : FaceRenderConfig.FRAME_INTERVAL_TICKS;
            // Age advances on every tick, including ticks where no frame falls due.
            if (active.ageTicks % frameInterval == 0) {
                FaceParticleRenderer.RenderResult result = active.mode == RenderMode.LINE
                        ? lineRenderer.render(
                        active.level,
                        active.origin,
                        active.lineHead,
                        budget,
                        active.ageTicks,
                        active.colorDustRgb
                )
                        : renderer.render(active.level, active.origin, active.staticHead, budget);
                // Only heads that drew this tick can mark the budget as exhausted.
                budgetExhausted |= result == FaceParticleRenderer.RenderResult.BUDGET_EXHAUSTED;
            }
            active.ageTicks++;
            int duration = active.mode == RenderMode.LINE
                    ? FaceRenderConfig.LINE_DURATION_TICKS
                    : FaceRenderConfig.DURATION_TICKS;
            if (active.ageTicks >= duration) {
                iterator.remove();
            }
        }
        // Warnings are limited to one per 200 ticks and report the usage of the current tick.
        if (budgetExhausted && tick - lastBudgetWarningTick >= WARN_INTERVAL_TICKS) {
            FaceFireworks.LOGGER.warn(
                    "Face render budget exhausted; some frames were skipped (used={}, limit={})",
                    budget.used(),
                    FaceRenderConfig.MAX_RECIPIENT_PARTICLES_PER_TICK
            );
            lastBudgetWarningTick = tick;
        }
        // Rotate the order so a different head gets the budget first next tick
        if (budgetExhausted && activeHeads.size() > 1) {
            activeHeads.add(activeHeads.removeFirst());
        }
        tick++;
    }

    public int activeCount() {
        return activeHeads.size();
    }

    private static void validateDelay(int delayTicks) {
        if (delayTicks < 0) {
            throw new IllegalArgumentException("delayTicks must be non-negative");
        }
    }

    private enum RenderMode {
        STATIC,
        LINE
    }

    /**
     * The mode decides which prepared head is set; the other one stays null.
     */
    private static final class ActiveHead {
        private final ServerLevel level;
        private final Vec3 origin;
        private final PreparedParticleHead staticHead;
        private final PreparedLineHead lineHead;
        private final RenderMode mode;
        private final int[] colorDustRgb;
        private int delayTicksRemaining;
        private int ageTicks;

        private ActiveHead(
                ServerLevel level,
                Vec3 origin,
                PreparedParticleHead staticHead,
                PreparedLineHead lineHead,
                int delayTicksRemaining,
                RenderMode mode,
                int[] colorDustRgb
        ) {
            this.level = level;
            this.origin = origin;
            this.staticHead = staticHead;
            this.lineHead = lineHead;
            this.delayTicksRemaining = delayTicksRemaining;
            this.mode = mode;
            // Copies the colors so later changes to the caller's array don't alter a render in
            // progress; null becomes the shared empty array.
            this.colorDustRgb = colorDustRgb == null ? NO_COLOR_DUST : colorDustRgb.clone();
        }
    }
}
