package io.github.norletra.facefireworks.skin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Optional;

/**
 * Reads the skin texture from a profile's "textures" property: Base64 of JSON such as
 * {"textures":{"SKIN":{"url":"http://textures.minecraft.net/texture/<hash>"}}}.
 */
public final class TexturePropertyParser {
    private TexturePropertyParser() {
    }

    /**
     * The hash is the last path segment of the SKIN url. Anything that does not decode that way,
     * null included, gives empty and never throws.
     */
    public static Optional<SkinTextureRef> parse(String value) {
        if (value == null) {
            return Optional.empty();
        }
        try {
            String json = new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
            JsonObject skin = JsonParser.parseString(json).getAsJsonObject()
                    .getAsJsonObject("textures")
                    .getAsJsonObject("SKIN");
            String path = URI.create(skin.get("url").getAsString()).getPath();
            return SkinTextureRef.parseHash(path.substring(path.lastIndexOf('/') + 1));
        } catch (RuntimeException exception) {
            // Bad Base64, bad JSON, a missing object or url, or a malformed url.
            return Optional.empty();
        }
    }
}
