/*
 * Runs after vanilla refreshes the crafting result slot. If the result is a firework star, it
 * collects every grid stack and asks PlayerHeadProfileResolver.prepare for a state. Only a PENDING
 * state changes anything: the result slot is emptied and the change is broadcast to clients.
 */
package io.github.norletra.facefireworks.mixin;

import io.github.norletra.facefireworks.data.PlayerHeadProfileResolver;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CraftingMenu.class)
public abstract class CraftingResultProfileResolutionMixin {
	/**
	 * Injecting at RETURN means vanilla has already written slot 0, so clearing it here is not
	 * overwritten by the vanilla code.
	 */
	@Inject(
			method = "slotChangedCraftingGrid",
			at = @At("RETURN")
	)
	private static void facefireworks$resolvePlayerHeadForFireworkStar(
			AbstractContainerMenu menu,
			ServerLevel level,
			Player player,
			CraftingContainer craftSlots,
			ResultContainer resultSlots,
			RecipeHolder<CraftingRecipe> recipe,
			CallbackInfo ci
	) {
		ItemStack result = resultSlots.getItem(0);
		if (!result.is(Items.FIREWORK_STAR)) {
			return;
		}

		// Empty stacks are kept too, so the list has one entry per grid slot, in slot order.
		List<ItemStack> inputs = new ArrayList<>(craftSlots.getContainerSize());
		for (int slot = 0; slot < craftSlots.getContainerSize(); slot++) {
			inputs.add(craftSlots.getItem(slot));
		}

		// Hide the result until the head's profile has been resolved.
		var state = PlayerHeadProfileResolver.prepare(inputs, level);
		if (state != PlayerHeadProfileResolver.ResolutionState.PENDING) {
			return;
		}

		resultSlots.setItem(0, ItemStack.EMPTY);
		// Pushes the emptied slot to the menu's listeners right away instead of waiting for the
		// next sync.
		menu.broadcastChanges();
	}
}
