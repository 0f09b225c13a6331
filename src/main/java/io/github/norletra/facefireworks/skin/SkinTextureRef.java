/*
 * Wraps a texture hash validated as 64 lowercase hex characters and builds its download URI from a
 * configurable base.
 */
package io.github.norletra.facefireworks.skin;

import io.github.norletra.facefireworks.FaceFireworks;

import java.net.URI;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;

public record SkinTextureRef(String hash) {
    private static final Pattern HASH_PATTERN = Pattern.compile("[0-9a-f]{64}");

    public SkinTextureRef {
        Objects.requireNonNull(hash, "hash");
        if (!HASH_PATTERN.matcher(hash).matches()) {
            throw new IllegalArgumentException("Texture hash must be 64 lowercase hex characters");
        }
    }

    public static Optional<SkinTextureRef> parseHash(String value) {
        if (value == null || !HASH_PATTERN.matcher(value).matches()) {
            return Optional.empty();
        }
        // The pattern already rejects uppercase, so lowercasing leaves a matching value unchanged.
        return Optional.of(new SkinTextureRef(value.toLowerCase(Locale.ROOT)));
    }

    public URI downloadUri() {
        // The system property MOD_ID + ".textures_url" overrides the base. The hash is appended
        // directly, so the base needs a trailing slash.
        return URI.create(System.getProperty(FaceFireworks.MOD_ID + ".textures_url", "https://textures.minecraft.net/texture/") + hash);
    }
}
