// Stand-in for Minecraft's firework star recipe (Minecraft is not served here): gunpowder, one or
// more dyes and at most one shape item (a player head gives a creeper shape) make a star with the
// dyes' colours.
package net.minecraft.world.item.crafting;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.FireworkExplosion;

/**
 * Knows only the player head as a shape item and has no trail or twinkle items, unlike Minecraft,
 * where fire charges, gold nuggets, feathers, other heads, diamonds and glowstone also shape the
 * star.
 */
public class FireworkStarRecipe implements CraftingRecipe {
    @Override
    public boolean matches(CraftingInput input) {
        int gunpowder = 0;
        int dyes = 0;
        int heads = 0;
        for (int slot = 0; slot < input.size(); slot++) {
            ItemStack stack = input.getItem(slot);
            if (stack.isEmpty()) {
                continue;
            }
            if (stack.is(Items.GUNPOWDER)) {
                gunpowder++;
            } else if (stack.getItem().fireworkColor() >= 0) {
                dyes++;
            } else if (stack.is(Items.PLAYER_HEAD)) {
                heads++;
            } else {
                return false;
            }
        }
        return gunpowder == 1 && dyes >= 1 && heads <= 1;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        FireworkExplosion.Shape shape = FireworkExplosion.Shape.SMALL_BALL;
        IntList colors = new IntArrayList();
        for (int slot = 0; slot < input.size(); slot++) {
            ItemStack stack = input.getItem(slot);
            if (stack.is(Items.PLAYER_HEAD)) {
                shape = FireworkExplosion.Shape.CREEPER;
            } else if (!stack.isEmpty() && stack.getItem().fireworkColor() >= 0) {
                colors.add(stack.getItem().fireworkColor());
            }
        }
        ItemStack star = new ItemStack(Items.FIREWORK_STAR);
        star.set(DataComponents.FIREWORK_EXPLOSION, new FireworkExplosion(shape, colors, IntList.of(), false, false));
        return star;
    }
}
