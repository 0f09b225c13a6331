// Stand-in for Minecraft's firework rocket recipe (Minecraft is not served here): paper, one to
// three gunpowder and any firework stars make three rockets whose flight is the gunpowder count and
// whose explosions are the stars', in slot order.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.FireworkExplosion;
import net.minecraft.world.item.component.Fireworks;

public class FireworkRocketRecipe implements CraftingRecipe {
    private final Ingredient paper = Ingredient.of(Items.PAPER);
    private final Ingredient gunpowder = Ingredient.of(Items.GUNPOWDER);
    private final Ingredient star = Ingredient.of(Items.FIREWORK_STAR);

    @Override
    public boolean matches(CraftingInput input) {
        int papers = 0;
        int powders = 0;
        for (int slot = 0; slot < input.size(); slot++) {
            ItemStack stack = input.getItem(slot);
            if (paper.test(stack)) {
                papers++;
            } else if (gunpowder.test(stack)) {
                powders++;
            } else if (!stack.isEmpty() && !star.test(stack)) {
                return false;
            }
        }
        return papers == 1 && powders >= 1 && powders <= 3;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        int flight = 0;
        List<FireworkExplosion> explosions = new ArrayList<>();
        for (int slot = 0; slot < input.size(); slot++) {
            ItemStack stack = input.getItem(slot);
            if (gunpowder.test(stack)) {
                flight++;
            } else if (star.test(stack)) {
                FireworkExplosion explosion = stack.get(DataComponents.FIREWORK_EXPLOSION);
                if (explosion != null) {
                    explosions.add(explosion);
                }
            }
        }
        ItemStack rocket = new ItemStack(Items.FIREWORK_ROCKET, 3);
        rocket.set(DataComponents.FIREWORKS, new Fireworks(flight, explosions));
        return rocket;
    }
}
