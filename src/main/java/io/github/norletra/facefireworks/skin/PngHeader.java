/*
 * Checks the first 24 bytes of a PNG and reads the image size from its IHDR chunk, accepting only
 * 64x64 or 64x32. parse verifies the 8-byte signature and requires the first chunk to be a 13-byte
 * IHDR. It then reads width and height as big-endian ints. The constructor enforces the size rule
 * for both parsed and directly built headers.
 */
package io.github.norletra.facefireworks.skin;

import java.util.Objects;

public record PngHeader(int width, int height) {
    private static final byte[] PNG_SIGNATURE = {
            (byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A
    };
    private static final int IHDR_LENGTH = 13;
    /**
     * Signature 8 + chunk length 4 + type 4 + width and height 8 = 24 bytes, all that parse reads.
     */
    private static final int MIN_HEADER_BYTES = 24;

    public PngHeader(int width, int height) {
        if (width != 64 || (height != 64 && height != 32)) {
            throw new IllegalArgumentException(
                    "Skin PNG must be 64x64 or 64x32, got " + width + "x" + height
            );
        }
        this.width = width;
        this.height = height;
    }

    public static PngHeader parse(byte[] pngBytes) {
        Objects.requireNonNull(pngBytes, "pngBytes");
        if (pngBytes.length < MIN_HEADER_BYTES) {
            throw new IllegalArgumentException("PNG is too short to contain IHDR");
        }

        for (int index = 0; index < PNG_SIGNATURE.length; index++) {
            if (pngBytes[index] != PNG_SIGNATURE[index]) {
                throw new IllegalArgumentException("Invalid PNG signature");
            }
        }

        int chunkLength = readInt(pngBytes, 8);
        if (chunkLength != IHDR_LENGTH
                || pngBytes[12] != 'I'
                || pngBytes[13] != 'H'
                || pngBytes[14] != 'D'
                || pngBytes[15] != 'R') {
            throw new IllegalArgumentException("PNG must start with a 13-byte IHDR chunk");
        }

        return new PngHeader(
                readInt(pngBytes, 16),
                readInt(pngBytes, 20)
        );
    }

    private static int readInt(byte[] bytes, int offset) {
        // Masking with 0xFF stops sign extension, so byte 0x80 contributes 0x80 rather than a
        // negative value.
        return ((bytes[offset] & 0xFF) << 24)
                | ((bytes[offset + 1] & 0xFF) << 16)
                | ((bytes[offset + 2] & 0xFF) << 8)
                | (bytes[offset + 3] & 0xFF);
    }
}
