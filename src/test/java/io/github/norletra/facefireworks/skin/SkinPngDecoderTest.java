/*
 * Checks the decode of skin PNG bytes and the extraction of the two head layers.
 * SkinPngDecoder.decode takes the bytes, and SkinHeadExtractor.extract splits out the base and
 * outer head layers. The outer layer is composed over the base the same way as
 * OuterHeadUvExtractor.compose. Generated images get a distinct colour per pixel, so a read from
 * the wrong coordinate changes the expected value.
 */
package io.github.norletra.facefireworks.skin;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.github.norletra.facefireworks.geometry.HeadFace;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class SkinPngDecoderTest {
    private static byte[] png(int width, int height, int argb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // XOR with x << 8 varies green per column and XOR with y varies blue per row, so
                // every pixel colour encodes its position.
                image.setRGB(x, y, argb ^ (x << 8) ^ y);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    @Test
    void sampleSkinGivesHeadMatchingPngPixels() throws IOException {
        byte[] bytes = Files.readAllBytes(Path.of("stubs/sample/skin.png"));
        BufferedImage image = ImageIO.read(Path.of("stubs/sample/skin.png").toFile());
        DecodedHead head = SkinHeadExtractor.extract(SkinPngDecoder.decode(bytes));
        for (int row = 0; row < 8; row++) {
            for (int column = 0; column < 8; column++) {
                // The front face is read from (8 + column, 8 + row) for the base layer and (40 +
                // column, 8 + row) for the outer layer.
                int baseRgb = image.getRGB(8 + column, 8 + row) & 0xFFFFFF;
                int outer = OuterHeadUvExtractor.compose(image.getRGB(40 + column, 8 + row), baseRgb);
                assertEquals(baseRgb, head.base().rgb(HeadFace.FRONT, row, column));
                // An outer pixel is visible exactly when compose gives a non-zero result, that is,
                // when its alpha is above zero.
                assertEquals(outer != 0, head.outer().visible(HeadFace.FRONT, row, column));
                assertEquals(outer & 0xFFFFFF, head.outer().rgb(HeadFace.FRONT, row, column));
            }
        }
    }

    @Test
    void legacySkinHasTransparentOuterLayer() throws IOException {
        // A 64×32 skin has no outer-layer pixels, so every outer pixel reads as invisible.
        DecodedHead head = SkinHeadExtractor.extract(SkinPngDecoder.decode(png(64, 32, 0xFF204080)));
        assertEquals(0, head.outer().visiblePixelCount());
        // Front row 2, column 1 comes from image pixel x = 9, y = 10.
        assertEquals((0xFF204080 ^ (9 << 8) ^ 10) & 0xFFFFFF, head.base().rgb(HeadFace.FRONT, 2, 1));
    }

    @Test
    void otherSizesAreRejectedBeforeDecoding() throws IOException {
        // only signature and IHDR: a full decode would fail with an IOException instead
        byte[] truncated = Arrays.copyOf(png(32, 32, 0xFF000000), 33);
        assertAll(
                () -> assertThrows(IllegalArgumentException.class, () -> SkinPngDecoder.decode(truncated)),
                () -> assertThrows(IllegalArgumentException.class, () -> SkinPngDecoder.decode(png(64, 48, 0xFF000000))));
    }
}
