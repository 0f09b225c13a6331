/*
 * Computes the transform for one tick of a burst: scale grows linearly, a six-tick wave pulses
 * that scale, and a quadratic term pulls it down, all frozen once age reaches 17.
 */
package io.github.norletra.facefireworks.render;

/** Burst-specific frame state: scale growth and vertical drift over the burst's age. */
public final class FaceBurstProfile {
    private static final int WAVE_PERIOD_TICKS = 6;

    private FaceBurstProfile() {
    }

    public static Frame frame(int ageTicks) {
        if (ageTicks < 0) {
            throw new IllegalArgumentException("ageTicks must be non-negative");
        }
        int clampedAge = Math.min(ageTicks, 17);
        int wave = clampedAge % WAVE_PERIOD_TICKS;

        // The wave is centred on index 2.5, so index 0 shrinks by 2.5 steps and index 5 grows by
        // 2.5; age 10 gives wave 4 and 1 + 1.5 × step.
        double waveStrength = 1.0 + (wave - (WAVE_PERIOD_TICKS - 1) / 2.0) * FaceRenderConfig.BURST_WAVE_SCALE_STEP;
        double expansion = FaceRenderConfig.BURST_INITIAL_SCALE + clampedAge * FaceRenderConfig.BURST_GROWTH_PER_TICK;
        double descent = -FaceRenderConfig.BURST_FALL_PER_TICK_SQUARED * clampedAge * clampedAge;
        return new Frame(wave, waveStrength, expansion, descent);
    }

    public record Frame(int waveIndex, double waveScaleMultiplier, double baseScale, double verticalDrift) {
    }
}
