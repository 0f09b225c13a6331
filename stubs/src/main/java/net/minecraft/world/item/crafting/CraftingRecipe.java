// Stand-in for Minecraft's CraftingRecipe (Minecraft is not served here).
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public interface CraftingRecipe {
    boolean matches(CraftingInput input);

    ItemStack assemble(CraftingInput input);
}
