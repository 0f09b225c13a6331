/*
 * Decodes skin PNG bytes into packed ARGB pixels. PngHeader checks the IHDR size first, then
 * ImageIO decodes, and the decoded size must match the header.
 */
package io.github.norletra.facefireworks.skin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Objects;

import javax.imageio.ImageIO;

public final class SkinPngDecoder {
    private SkinPngDecoder() {
    }

    public static DecodedSkinImage decode(byte[] pngBytes) throws IOException {
        Objects.requireNonNull(pngBytes, "pngBytes");
        PngHeader header = PngHeader.parse(pngBytes);

        BufferedImage image = ImageIO.read(new ByteArrayInputStream(pngBytes));
        if (image == null) {
            throw new IOException("PNG decoder returned no image");
        }
        if (image.getWidth() != header.width() || image.getHeight() != header.height()) {
            throw new IOException("Decoded dimensions do not match PNG IHDR");
        }

        // The scan width equals the image width, so pixel (x, y) is at y * 64 + x.
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        return new DecodedSkinImage(image.getWidth(), image.getHeight(), pixels);
    }
}
