/*
 * Checks that only the first 24 bytes of a PNG are parsed: the signature, the first chunk's length
 * and type, then width and height. Only well-formed IHDR headers of size 64×64 or 64×32 are
 * accepted.
 */
package io.github.norletra.facefireworks.skin;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class PngHeaderTest {
    /**
     * The standard eight-byte PNG signature.
     */
    private static final byte[] SIGNATURE = {(byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A};

    /**
     * 33 bytes cover the signature and a full IHDR chunk with its CRC. Only the first 24 are
     * filled, and the rest stay zero.
     */
    static byte[] header(int chunkLength, String type, int width, int height) {
        return ByteBuffer.allocate(33).put(SIGNATURE).putInt(chunkLength)
                .put(type.getBytes(StandardCharsets.US_ASCII)).putInt(width).putInt(height).array();
    }

    @Test
    void rejectsMalformedHeaders() {
        byte[] badSignature = header(13, "IHDR", 64, 64);
        badSignature[1] = 'Q';
        assertAll(
                () -> assertThrows(IllegalArgumentException.class, () -> PngHeader.parse(Arrays.copyOf(header(13, "IHDR", 64, 64), 23))),
                () -> assertThrows(IllegalArgumentException.class, () -> PngHeader.parse(badSignature)),
                () -> assertThrows(IllegalArgumentException.class, () -> PngHeader.parse(header(12, "IHDR", 64, 64))),
                () -> assertThrows(IllegalArgumentException.class, () -> PngHeader.parse(header(13, "IDAT", 64, 64))),
                () -> assertThrows(IllegalArgumentException.class, () -> PngHeader.parse(header(13, "iHDR", 64, 64))));
    }

    @Test
    void acceptsOnlySkinSizes() {
        assertEquals(new PngHeader(64, 64), PngHeader.parse(header(13, "IHDR", 64, 64)));
        assertEquals(new PngHeader(64, 32), PngHeader.parse(Arrays.copyOf(header(13, "IHDR", 64, 32), 24)));
        // Each listed size is refused: wrong square, tall, wide, zero height, and a width with the
        // sign bit set.
        for (int[] size : new int[][] {{32, 32}, {64, 128}, {128, 64}, {64, 0}, {64 | 0x80000000, 64}}) {
            assertThrows(IllegalArgumentException.class, () -> PngHeader.parse(header(13, "IHDR", size[0], size[1])), size[0] + "x" + size[1]);
        }
    }
}
