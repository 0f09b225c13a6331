/*
 * After vanilla assembles a firework star, passes the crafting grid and the resulting stack to
 * FaceFireworkStarHook.apply.
 */
package io.github.norletra.facefireworks.mixin;

import io.github.norletra.facefireworks.firework.FaceFireworkStarHook;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.FireworkStarRecipe;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(FireworkStarRecipe.class)
public abstract class FireworkStarRecipeMixin {
	/**
	 * Runs at RETURN, so the hook sees the finished stack that assemble returns.
	 */
	@Inject(method = "assemble", at = @At("RETURN"))
	private void facefireworks$attachSnapshot(CraftingInput input, CallbackInfoReturnable<ItemStack> cir) {
		FaceFireworkStarHook.apply(input, cir.getReturnValue());
	}
}
