// Stand-in for Minecraft's CraftingContainer (Minecraft is not served here).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;

public interface CraftingContainer extends Container {
}
