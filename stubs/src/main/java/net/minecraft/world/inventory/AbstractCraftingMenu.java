// Stand-in for Minecraft's AbstractCraftingMenu (Minecraft is not served here): a 3x3 grid whose
// every change calls slotsChanged, and a result slot.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/**
 * The grid is always 3x3 here, unlike Minecraft, where each subclass picks the grid's width and
 * height.
 */
public abstract class AbstractCraftingMenu extends AbstractContainerMenu {
    protected final CraftingContainer craftSlots = new Grid();
    protected final ResultContainer resultSlots = new ResultContainer();
    private final List<Slot> inputGridSlots = new ArrayList<>();

    protected AbstractCraftingMenu() {
        for (int slot = 0; slot < craftSlots.getContainerSize(); slot++) {
            inputGridSlots.add(new Slot(craftSlots, slot));
        }
    }

    public List<Slot> getInputGridSlots() {
        return inputGridSlots;
    }

    public CraftingContainer getCraftSlots() {
        return craftSlots;
    }

    public ResultContainer getResultSlots() {
        return resultSlots;
    }

    private final class Grid extends SimpleContainer implements CraftingContainer {
        private Grid() {
            super(9);
        }

        @Override
        public void setItem(int slot, ItemStack stack) {
            super.setItem(slot, stack);
            slotsChanged(this);
        }
    }
}
