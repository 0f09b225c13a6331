/*
 * Checks how a base64 textures property is parsed into a skin texture reference. Only a SKIN url
 * ending in /texture/ followed by a 64-character lowercase hex hash gives a result. Every other
 * input gives Optional.empty instead of throwing.
 */
package io.github.norletra.facefireworks.skin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class TexturePropertyParserTest {
    private static final String HASH = "0123456789abcdef".repeat(4);

    private static String b64(String json) {
        return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Builds the base64 JSON shape {"textures":{"SKIN":{"url":...}}} around a given URL.
     */
    private static String skinUrl(String url) {
        return b64("{\"textures\":{\"SKIN\":{\"url\":\"" + url + "\"}}}");
    }

    @Test
    void readsHashFromSkinUrl() {
        assertEquals(Optional.of(new SkinTextureRef(HASH)),
                TexturePropertyParser.parse(skinUrl("http://textures.minecraft.net/texture/" + HASH)));
    }

    @Test
    void malformedInputGivesEmpty() {
        assertTrue(TexturePropertyParser.parse(null).isEmpty());
        // Cases: text that is not base64, cut-off JSON, a JSON array, a CAPE without a SKIN, a
        // SKIN without a url, an uppercase hash, a 63-character hash, a hash followed by another
        // path segment, and a URL whose host contains a space.
        List<String> invalid = List.of("not*base64!", b64("{\"textures\":"), b64("[1,2]"),
                b64("{\"textures\":{\"CAPE\":{\"url\":\"x/" + HASH + "\"}}}"), b64("{\"textures\":{\"SKIN\":{}}}"),
                skinUrl("http://textures.minecraft.net/texture/" + HASH.toUpperCase()),
                skinUrl("http://textures.minecraft.net/texture/" + HASH.substring(1)),
                skinUrl("http://textures.minecraft.net/" + HASH + "/skin"), skinUrl("http://bad host/" + HASH));
        for (String value : invalid) {
            assertTrue(TexturePropertyParser.parse(value).isEmpty(), value);
        }
    }
}
