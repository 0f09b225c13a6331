/*
 * Holds the tuning constants shared by the face renderers and scheduler: particle spacing and
 * scale, animation timing in server ticks, line, burst and color-dust geometry, contour and
 * luminance thresholds, and per-tick limits on heads and particles.
 */
package io.github.norletra.facefireworks.render;

public final class FaceRenderConfig {
    public static final double PIXEL_SPACING = 0.25D;
    public static final double OUTER_SHELL_OFFSET = 0.125D;
    public static final float PARTICLE_SCALE = 0.45F;
    /**
     * Static heads are dropped once their age reaches this many ticks; with FRAME_INTERVAL_TICKS
     * at 4 they draw at ages 0, 4, 8, 12 and 16, five frames in all.
     */
    public static final int DURATION_TICKS = 20;
    public static final int FRAME_INTERVAL_TICKS = 4;
    public static final int EXPLOSION_HEAD_DELAY_TICKS = 4;
    /**
     * Line heads draw on every tick, so with LINE_DURATION_TICKS at 20 each one draws twenty
     * frames, at ages 0 through 19.
     */
    public static final int LINE_FRAME_INTERVAL_TICKS = 1;
    public static final int LINE_DURATION_TICKS = 20;
    public static final double LINE_INITIAL_SCALE = 4.8D;
    public static final double LINE_GROWTH_PER_TICK = 0.012D;
    public static final double LINE_FALL_PER_TICK_SQUARED = 0.0006D;
    public static final double LINE_PIXEL_HALF_LENGTH_RATIO = 0.48D;
    public static final int LINE_SAMPLES_PER_SEGMENT = 5;
    public static final int LINE_OVERDRAW_COUNT = 2;
    public static final int LINE_MAX_OVERDRAW_COUNT = 6;
    public static final float LINE_PARTICLE_SCALE = 0.52F;
    public static final float LINE_EMPHASIS_PARTICLE_SCALE_STEP = 0.06F;
    public static final float LINE_ACCENT_PARTICLE_SCALE = 0.48F;
    public static final double LINE_ACCENT_RADIAL_MULTIPLIER = 1.0D;
    /**
     * Accent colors are lifted toward white until they reach this luminance; colors already at or
     * above it are returned unchanged.
     */
    public static final int LINE_ACCENT_MIN_LUMINANCE = 176;
    public static final int LINE_GLOW_ASSIST_INTERVAL_TICKS = 4;
    public static final int LINE_GLOW_ASSIST_PARTICLES_PER_SEGMENT = 1;
    public static final int LINE_COLOR_DUST_INTERVAL_TICKS = 1;
    public static final int LINE_COLOR_DUST_POINTS_PER_BAND = 16;
    public static final int LINE_COLOR_DUST_PARTICLES_PER_POINT = 1;
    public static final float LINE_COLOR_DUST_PARTICLE_SCALE = 1.10F;
    public static final double LINE_COLOR_DUST_VERTICAL_GAP = 0.34D;
    public static final double LINE_COLOR_DUST_FRONT_GAP = 0.12D;
    public static final double LINE_COLOR_DUST_HORIZONTAL_SPAN_RATIO = 1.05D;
    public static final double LINE_COLOR_DUST_VERTICAL_JITTER = 0.11D;
    public static final double LINE_COLOR_DUST_DEPTH_JITTER = 0.06D;
    public static final double LINE_FIXED_YAW_DEGREES = 180.0D;
    public static final int LINE_SECONDARY_FACE_MIN_EMPHASIS = 3;
    public static final int LINE_OUTER_SECONDARY_FACE_MIN_EMPHASIS = 4;
    public static final int CONTOUR_FRONT_COLOR_DISTANCE_THRESHOLD = 42;
    public static final int CONTOUR_FRONT_LUMINANCE_DIFFERENCE_THRESHOLD = 18;
    public static final int CONTOUR_SECONDARY_COLOR_DISTANCE_THRESHOLD = 78;
    public static final int CONTOUR_SECONDARY_LUMINANCE_DIFFERENCE_THRESHOLD = 34;
    public static final int CONTOUR_COLOR_DISTANCE_THRESHOLD = 42;
    public static final int CONTOUR_LUMINANCE_DIFFERENCE_THRESHOLD = 18;
    public static final int BURST_FRAME_INTERVAL_TICKS = 1;
    public static final int BURST_WAVE_COUNT = 6;
    public static final int BURST_DURATION_TICKS = 18;
    public static final double BURST_INITIAL_SCALE = 4.25D;
    public static final double BURST_GROWTH_PER_TICK = 0.025D;
    public static final double BURST_WAVE_SCALE_STEP = 0.0D;
    public static final double BURST_DIRECTION_JITTER_RATIO = 0.0D;
    public static final int BURST_OVERDRAW_COUNT = 3;
    public static final double BURST_FALL_PER_TICK_SQUARED = 0.001D;
    public static final float BURST_PARTICLE_SCALE = 0.55F;
    public static final double OUTER_SPEED_MULTIPLIER = 1.06D;
    public static final double ACCENT_SPEED_MULTIPLIER = 1.03D;
    /**
     * Colors with luminance at or below this count as dark and get a contour accent; pure black,
     * at luminance 0, always does.
     */
    public static final int DARK_LUMINANCE_THRESHOLD = 88;
    public static final int ACCENT_RGB = 0xFFD24A;
    public static final float ACCENT_PARTICLE_SCALE = 0.42F;
    public static final double DRAW_DISTANCE = 64.0D;
    public static final int MAX_RECIPIENTS_PER_HEAD = 8;
    /**
     * Cap on heads the scheduler holds at once, including heads still waiting out a delay;
     * requests beyond it are refused, not queued.
     */
    public static final int MAX_ACTIVE_HEADS = 8;
    /**
     * Size of the fresh budget that all active heads share within one scheduler tick.
     */
    public static final int MAX_RECIPIENT_PARTICLES_PER_TICK = 32768;
    public static final int MAX_PARTICLE_PACKETS_PER_TICK = 9216;

    /**
     * The private constructor keeps this class a pure holder of constants.
     */
    private FaceRenderConfig() {
    }
}
