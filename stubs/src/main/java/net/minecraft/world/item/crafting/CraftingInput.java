// Stand-in for Minecraft's CraftingInput (Minecraft is not served here): the grid's stacks in slot
// order.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public final class CraftingInput {
    private final List<ItemStack> items;

    private CraftingInput(List<ItemStack> items) {
        this.items = List.copyOf(items);
    }

    public static CraftingInput of(List<ItemStack> items) {
        return new CraftingInput(items);
    }

    public int size() {
        return items.size();
    }

    public ItemStack getItem(int index) {
        return items.get(index);
    }
}
