// The host's own part, shared by the example and the tests: what a player's client and the game's
// profile service would hand the stand-in server.
package io.github.norletra.standin;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HexFormat;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ResolvableProfile;

public final class StandInHost {
    private StandInHost() {
    }

    /** 64 lowercase hex digits: the texture hash under which the stand-ins serve a skin. */
    public static String sha256(byte[] png) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(png));
        } catch (NoSuchAlgorithmException exception) {
            throw new IllegalStateException(exception);
        }
    }

    /** A profile whose textures property names the skin with this hash, as the profile service gives it. */
    public static GameProfile profileWithSkin(String name, String textureHash) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name);
        String textures = "{\"textures\":{\"SKIN\":{\"url\":\"http://textures.minecraft.net/texture/" + textureHash + "\"}}}";
        profile.properties().put("textures", new Property("textures",
                Base64.getEncoder().encodeToString(textures.getBytes(StandardCharsets.UTF_8))));
        return profile;
    }

    public static ItemStack head(ResolvableProfile profile) {
        ItemStack head = new ItemStack(Items.PLAYER_HEAD);
        head.set(DataComponents.PROFILE, profile);
        return head;
    }

    /** Opens a crafting table for the player and fills its grid in slot order. Server thread. */
    public static CraftingMenu openCrafting(ServerPlayer player, ItemStack... grid) {
        CraftingMenu menu = new CraftingMenu(player);
        player.containerMenu = menu;
        for (int slot = 0; slot < grid.length; slot++) {
            menu.getCraftSlots().setItem(slot, grid[slot]);
        }
        return menu;
    }
}
