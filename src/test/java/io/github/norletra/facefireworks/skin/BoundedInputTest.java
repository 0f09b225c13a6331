/*
 * Checks a size-capped stream read. A body of at most the maximum length comes back whole. A
 * longer one gives Optional.empty, and the reader consumes at most one byte past the cap.
 */
package io.github.norletra.facefireworks.skin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.jupiter.api.Test;

class BoundedInputTest {
    @Test
    void bodyOfExactlyMaxBytesPasses() throws IOException {
        byte[] body = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        // Exactly the maximum length is allowed, and the bytes come back unchanged.
        assertArrayEquals(body, BoundedInput.read(new ByteArrayInputStream(body), 10).orElseThrow());
    }

    @Test
    void longerBodyIsEmptyAndReadsAtMostOneExtraByte() throws IOException {
        assertTrue(BoundedInput.read(new ByteArrayInputStream(new byte[11]), 10).isEmpty());
        long[] read = {0};
        // A stream that never ends and counts every byte it hands out, through both read methods.
        InputStream endless = new InputStream() {
            @Override
            public int read() {
                read[0]++;
                return 7;
            }

            @Override
            public int read(byte[] buffer, int offset, int length) {
                java.util.Arrays.fill(buffer, offset, offset + length, (byte) 7);
                read[0] += length;
                return length;
            }
        };
        assertTrue(BoundedInput.read(endless, 10_000).isEmpty());
        // The count proves the reader stops at max + 1 bytes instead of draining the stream.
        assertTrue(read[0] <= 10_001, "read " + read[0]);
    }
}
