/*
 * Computes the per-tick transform for a line effect: linear scale growth and a quadratic downward
 * drift, both frozen once age reaches 19 ticks.
 */
package io.github.norletra.facefireworks.render;

/** Line-specific frame state with slow scale growth and a quadratic downward drift. */
public final class FaceLineProfile {
    private FaceLineProfile() {
    }

    public static Frame frame(int ageTicks) {
        if (ageTicks < 0) {
            throw new IllegalArgumentException("ageTicks must be non-negative");
        }
        // Ages past 19 reuse the age 19 frame; age 25 gives drift -361 × the fall constant.
        int clampedAge = Math.min(ageTicks, 19);
        double burstScale = FaceRenderConfig.LINE_INITIAL_SCALE + clampedAge * FaceRenderConfig.LINE_GROWTH_PER_TICK;
        double verticalOffset = -FaceRenderConfig.LINE_FALL_PER_TICK_SQUARED * clampedAge * clampedAge;
        return new Frame(burstScale, verticalOffset);
    }

    public record Frame(double scale, double verticalDrift) {
    }
}
