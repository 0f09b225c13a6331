/*
 * Decides which dark face pixels get a contour accent and brightens accent colors to a minimum
 * luminance.
 */
package io.github.norletra.facefireworks.render;

public final class VisibilityAccentSelector {
    private VisibilityAccentSelector() {
    }

    /**
     * Only border pixels of an 8-by-8 grid qualify, meaning row or column 0 or 7.
     */
    public static boolean shouldAccent(int rgb, int row, int column) {
        if (!isFaceEdge(row, column)) {
            return false;
        }
        return shouldAccentContour(rgb);
    }

    public static boolean shouldAccentContour(int rgb) {
        return luminance(rgb) <= FaceRenderConfig.DARK_LUMINANCE_THRESHOLD;
    }

    /**
     * Each channel moves toward 255 by the same fraction. For black: numerator 176, denominator
     * 255, each channel becomes 176, which gives 0xB0B0B0 at luminance 176.
     */
    public static int accentRgb(int rgb) {
        int currentLuminance = luminance(rgb);
        int targetLuminance = FaceRenderConfig.LINE_ACCENT_MIN_LUMINANCE;
        if (currentLuminance >= targetLuminance) {
            return rgb;
        }
        int denominator = 255 - currentLuminance;
        int numerator = targetLuminance - currentLuminance;
        int red = liftChannel((rgb >>> 16) & 0xFF, numerator, denominator);
        int green = liftChannel((rgb >>> 8) & 0xFF, numerator, denominator);
        int blue = liftChannel(rgb & 0xFF, numerator, denominator);
        return (red << 16) | (green << 8) | blue;
    }

    // Weighted integer luminance in the 0..255 range
    static int luminance(int rgb) {
        int red = (rgb >>> 16) & 0xFF;
        int green = (rgb >>> 8) & 0xFF;
        int blue = rgb & 0xFF;
        // The weights sum to 256, so the shift maps white exactly to 255.
        return (red * 54 + green * 183 + blue * 19) >>> 8;
    }

    private static int liftChannel(int channel, int numerator, int denominator) {
        if (denominator <= 0) {
            return channel;
        }
        int remaining = 255 - channel;
        // Adding half the denominator rounds to the nearest value instead of truncating.
        return Math.min(255, channel + (remaining * numerator + denominator / 2) / denominator);
    }

    private static boolean isFaceEdge(int row, int column) {
        return row == 0 || row == 7 || column == 0 || column == 7;
    }
}
