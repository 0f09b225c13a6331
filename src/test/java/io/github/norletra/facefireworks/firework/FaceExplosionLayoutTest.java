/*
 * Checks how face explosions are placed around a burst point. yawDegrees turns horizontal motion
 * into a yaw and falls back to a given yaw when motion is too small. layoutOffset places face i of
 * n in a local grid and rotates the row axis by that yaw, while the vertical offset stays fixed.
 */
package io.github.norletra.facefireworks.firework;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.github.norletra.facefireworks.firework.FaceExplosionLayout.LayoutOffset;

import org.junit.jupiter.api.Test;

class FaceExplosionLayoutTest {
    /**
     * Tolerance for trigonometric results. Fallback cases compare exactly, because the fallback is
     * returned unchanged.
     */
    private static final double EPS = 1.0E-9;
    /**
     * Expected offsets are written in multiples of the class's own spacing, so they follow any
     * change to it.
     */
    private static final double S = FaceExplosionLayout.multiFaceSpacing();

    private static void assertOffset(double x, double y, double z, LayoutOffset offset) {
        assertAll(
                () -> assertEquals(x, offset.x(), EPS, "x"),
                () -> assertEquals(y, offset.y(), EPS, "y"),
                () -> assertEquals(z, offset.z(), EPS, "z"));
    }

    @Test
    void yawFollowsHorizontalMotion() {
        // Expected yaws match atan2(x, -z) in degrees: motion toward -z gives 0 and +x gives 90.
        // Horizontal motion of 0.001 or less keeps the fallback 33, while 0.002 already turns to
        // 90.
        assertAll(
                () -> assertEquals(0.0, FaceExplosionLayout.yawDegrees(0.0, -0.5, 33.0), EPS),
                () -> assertEquals(90.0, FaceExplosionLayout.yawDegrees(0.5, 0.0, 33.0), EPS),
                () -> assertEquals(180.0, FaceExplosionLayout.yawDegrees(0.0, 0.5, 33.0), EPS),
                () -> assertEquals(-90.0, FaceExplosionLayout.yawDegrees(-0.5, 0.0, 33.0), EPS),
                () -> assertEquals(33.0, FaceExplosionLayout.yawDegrees(0.0005, -0.0005, 33.0)),
                () -> assertEquals(33.0, FaceExplosionLayout.yawDegrees(0.001, 0.0, 33.0)),
                () -> assertEquals(90.0, FaceExplosionLayout.yawDegrees(0.002, 0.0, 33.0), EPS));
    }

    @Test
    void oneAndTwoFacesLieOnOneRow() {
        // A single face sits at the origin whatever the yaw.
        assertOffset(0, 0, 0, FaceExplosionLayout.layoutOffset(0, 1, 37.0));
        assertOffset(-S / 2, 0, 0, FaceExplosionLayout.layoutOffset(0, 2, 0.0));
        assertOffset(S / 2, 0, 0, FaceExplosionLayout.layoutOffset(1, 2, 0.0));
        // At yaw 90 the row axis lies along z with the same signs as x at yaw 0.
        assertOffset(0, 0, -S / 2, FaceExplosionLayout.layoutOffset(0, 2, 90.0));
        assertOffset(0, 0, S / 2, FaceExplosionLayout.layoutOffset(1, 2, 90.0));
    }

    @Test
    void fiveFacesSplitTwoAboveThreeBelowAndOnlyRowAxisTurns() {
        // Local (row axis, height) pairs: two faces at ±S/2 on the upper row at S/2, then three at
        // -S, 0 and S on the lower row at -S/2.
        double[][] local = {{-S / 2, S / 2}, {S / 2, S / 2}, {-S, -S / 2}, {0, -S / 2}, {S, -S / 2}};
        for (int i = 0; i < 5; i++) {
            assertOffset(local[i][0], local[i][1], 0, FaceExplosionLayout.layoutOffset(i, 5, 0.0));
            // Yaw 90 moves the row coordinate onto z, yaw 180 negates it on x, and the height
            // never changes.
            assertOffset(0, local[i][1], local[i][0], FaceExplosionLayout.layoutOffset(i, 5, 90.0));
            assertOffset(-local[i][0], local[i][1], 0, FaceExplosionLayout.layoutOffset(i, 5, 180.0));
        }
    }

    @Test
    void invalidInputsThrow() {
        // Non-finite motion or yaw, a count of 0, and an index outside [0, count) all throw
        // IllegalArgumentException.
        assertAll(
                () -> assertThrows(IllegalArgumentException.class, () -> FaceExplosionLayout.yawDegrees(Double.NaN, 0.0, 0.0)),
                () -> assertThrows(IllegalArgumentException.class, () -> FaceExplosionLayout.yawDegrees(0.0, Double.POSITIVE_INFINITY, 0.0)),
                () -> assertThrows(IllegalArgumentException.class, () -> FaceExplosionLayout.yawDegrees(0.0, 0.0, Double.NaN)),
                () -> assertThrows(IllegalArgumentException.class, () -> FaceExplosionLayout.layoutOffset(0, 1, Double.NEGATIVE_INFINITY)),
                () -> assertThrows(IllegalArgumentException.class, () -> FaceExplosionLayout.layoutOffset(0, 0, 0.0)),
                () -> assertThrows(IllegalArgumentException.class, () -> FaceExplosionLayout.layoutOffset(-1, 3, 0.0)),
                () -> assertThrows(IllegalArgumentException.class, () -> FaceExplosionLayout.layoutOffset(3, 3, 0.0)));
    }
}
