/*
 * Turns a player-head profile's single "textures" property into a FaceSnapshotRef. Static profiles
 * are read from their embedded partial profile. Dynamic profiles are refused here; the resolver
 * looks them up and passes the result to extractResolvedProfile.
 */
package io.github.norletra.facefireworks.data;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import io.github.norletra.facefireworks.skin.SkinTextureRef;
import io.github.norletra.facefireworks.skin.TexturePropertyParser;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.util.Util;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ResolvableProfile;

public final class PlayerHeadTextureExtractor {
    private static final String TEXTURES_PROPERTY = "textures";

    private PlayerHeadTextureExtractor() {
    }

    /**
     * Returns empty for items that are not player heads, heads with no profile component, and
     * dynamic heads.
     */
    public static Optional<FaceSnapshotRef> extractStatic(ItemStack stack) {
        if (!stack.is(Items.PLAYER_HEAD)) {
            return Optional.empty();
        }
        ResolvableProfile profile = stack.get(DataComponents.PROFILE);
        return profile == null ? Optional.empty() : extractStatic(profile);
    }

    static Optional<FaceSnapshotRef> extractStatic(ResolvableProfile profile) {
        if (profile instanceof ResolvableProfile.Dynamic) {
            return Optional.empty();
        }
        return extractResolvedProfile(profile.partialProfile());
    }

    /**
     * Exactly one textures property is required, so zero or several give empty. The value must
     * parse into a SkinTextureRef. A nil or null UUID becomes an absent source UUID, and a null
     * name becomes an absent name.
     */
    static Optional<FaceSnapshotRef> extractResolvedProfile(GameProfile profile) {
        Collection<Property> textures = profile.properties().get(TEXTURES_PROPERTY);
        if (textures.size() != 1) {
            return Optional.empty();
        }
        Property property = textures.iterator().next();
        if (!TEXTURES_PROPERTY.equals(property.name())) {
            return Optional.empty();
        }
        SkinTextureRef textureRef = TexturePropertyParser.parse(property.value()).orElse(null);
        if (textureRef == null) {
            return Optional.empty();
        }
        UUID id = profile.id();
        Optional<UUID> sourceUuid = id == null || Util.NIL_UUID.equals(id) ? Optional.empty() : Optional.of(id);
        return Optional.of(new FaceSnapshotRef(textureRef, sourceUuid, Optional.ofNullable(profile.name())));
    }
}
