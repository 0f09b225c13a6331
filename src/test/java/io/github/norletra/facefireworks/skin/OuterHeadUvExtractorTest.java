/*
 * Checks how compose blends an outer-layer ARGB pixel over an opaque base RGB.
 */
package io.github.norletra.facefireworks.skin;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class OuterHeadUvExtractorTest {
    @Test
    void composeKeepsTransparentAndOpaquePixels() {
        assertAll(
                () -> assertEquals(0, OuterHeadUvExtractor.compose(0x00FFFFFF, 0x123456)),
                () -> assertEquals(0xFFABCDEF, OuterHeadUvExtractor.compose(0xFFABCDEF, 0x123456)));
    }

    @Test
    void composeBlendsPartialAlphaWithRounding() {
        // red: (200*128 + 100*127 + 127) / 255 = 150; green: 1*128/255 = 0.502 rounds to 1; blue stays 255
        assertEquals(0xFF9601FF, OuterHeadUvExtractor.compose(0x80C801FF, 0x6400FF));
        // Alpha 1 over white gives (255 × 254 + 127) / 255 = 254 per channel, and the result is
        // still fully opaque.
        assertEquals(0xFFFEFEFE, OuterHeadUvExtractor.compose(0x01000000, 0xFFFFFF));
    }
}
