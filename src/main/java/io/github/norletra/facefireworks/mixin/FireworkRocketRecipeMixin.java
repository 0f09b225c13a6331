/*
 * After vanilla assembles a firework rocket, passes the crafting grid, the produced stack and the
 * recipe's star ingredient to FaceFireworkRocketHook.apply.
 */
package io.github.norletra.facefireworks.mixin;

import io.github.norletra.facefireworks.firework.FaceFireworkRocketHook;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.FireworkRocketRecipe;
import net.minecraft.world.item.crafting.Ingredient;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(FireworkRocketRecipe.class)
public abstract class FireworkRocketRecipeMixin {
	/**
	 * Shadowed so the hook can receive the recipe's private star ingredient.
	 */
	@Shadow
	@Final
	private Ingredient star;

	@Inject(method = "assemble", at = @At("RETURN"))
	private void facefireworks$propagateFaces(CraftingInput input, CallbackInfoReturnable<ItemStack> cir) {
		FaceFireworkRocketHook.apply(input, cir.getReturnValue(), star);
	}
}
