// Stand-in for Minecraft's crafting table menu (Minecraft is not served here). A change to the grid
// assembles the matching recipe into the result slot, on the server thread.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.FireworkRocketRecipe;
import net.minecraft.world.item.crafting.FireworkStarRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * Tries only the two firework recipes, and the first match wins; it ignores its menu, level,
 * player and recipe arguments, while Minecraft asks the server's recipe manager and sends the
 * result slot to the player.
 */
public class CraftingMenu extends AbstractCraftingMenu {
    private static final List<CraftingRecipe> RECIPES = List.of(new FireworkStarRecipe(), new FireworkRocketRecipe());

    private final ServerPlayer player;

    public CraftingMenu(ServerPlayer player) {
        this.player = player;
    }

    @Override
    public void slotsChanged(Container container) {
        slotChangedCraftingGrid(this, player.level(), player, craftSlots, resultSlots, null);
    }

    protected static void slotChangedCraftingGrid(
            AbstractContainerMenu menu,
            ServerLevel level,
            Player player,
            CraftingContainer craftSlots,
            ResultContainer resultSlots,
            RecipeHolder<CraftingRecipe> recipe
    ) {
        List<ItemStack> items = new ArrayList<>(craftSlots.getContainerSize());
        for (int slot = 0; slot < craftSlots.getContainerSize(); slot++) {
            items.add(craftSlots.getItem(slot));
        }
        CraftingInput input = CraftingInput.of(items);
        ItemStack result = ItemStack.EMPTY;
        for (CraftingRecipe candidate : RECIPES) {
            if (candidate.matches(input)) {
                result = candidate.assemble(input);
                break;
            }
        }
        resultSlots.setItem(0, result);
    }
}
