// Stand-in for Minecraft's Player (Minecraft is not served here): a profile, an inventory whose
// slot 0 is the main hand, and the open menu.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * The main hand is always inventory slot 0 here, unlike Minecraft, which reads the hotbar slot the
 * player has selected.
 */
public abstract class Player extends Entity {
    private static final double EYE_HEIGHT = 1.62D;

    public AbstractContainerMenu containerMenu;

    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory();

    protected Player(ServerLevel level, Vec3 position, GameProfile gameProfile) {
        super(level, position);
        this.gameProfile = gameProfile;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getMainHandItem() {
        return inventory.getItem(0);
    }

    @Override
    public Vec3 getEyePosition() {
        return position().add(0.0D, EYE_HEIGHT, 0.0D);
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.name());
    }
}
