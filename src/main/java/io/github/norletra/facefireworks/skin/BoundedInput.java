package io.github.norletra.facefireworks.skin;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

public final class BoundedInput {
    private BoundedInput() {
    }

    /**
     * Reads the whole body, but never more than maxBytes + 1 bytes: that one extra byte tells a
     * body longer than maxBytes, which gives empty. The caller closes the stream.
     */
    public static Optional<byte[]> read(InputStream body, int maxBytes) throws IOException {
        byte[] bytes = body.readNBytes(maxBytes + 1);
        return bytes.length > maxBytes ? Optional.empty() : Optional.of(bytes);
    }
}
