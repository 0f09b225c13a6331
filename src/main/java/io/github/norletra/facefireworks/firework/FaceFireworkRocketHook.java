/*
 * Runs when a rocket is crafted. It gathers face snapshots from the star ingredients, keeping them
 * aligned with the vanilla explosion order. If any face is found, it writes the face list into the
 * result once, adds one lore line per face, and starts a skin prefetch for each face. The prefetch
 * aims to have skins ready by the time the rocket explodes.
 */
package io.github.norletra.facefireworks.firework;

import io.github.norletra.facefireworks.data.FaceDataCodec;
import io.github.norletra.facefireworks.data.FaceSnapshotRef;
import io.github.norletra.facefireworks.data.RocketFaceCollector;
import io.github.norletra.facefireworks.data.RocketFaceRef;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.FireworkExplosion;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.Ingredient;

/// Single crafting-time entrypoint for rocket assembly.
public final class FaceFireworkRocketHook {
	private FaceFireworkRocketHook() {
	}

	public static void apply(CraftingInput input, ItemStack vanillaResult, Ingredient starIngredient) {
		List<RocketFaceRef> faces = collectFaces(input, starIngredient);
		// A rocket without faces is left exactly as vanilla built it.
		if (faces.isEmpty()) {
			return;
		}

		// Write the aligned face list once into the vanilla result.
		FaceDataCodec.writeRocket(vanillaResult, faces);
		for (RocketFaceRef face : faces) {
			FaceStarLore.append(vanillaResult, face.snapshot());
			FaceRuntime.prefetch(face.snapshot());
		}
	}

	/**
	 * Builds one entry per star that has an explosion component, in slot order. An empty Optional
	 * holds the place of a star without face data, so indices match the rocket's explosion list
	 * before RocketFaceCollector turns the entries into face refs.
	 */
	static List<RocketFaceRef> collectFaces(CraftingInput input, Ingredient starIngredient) {
		List<Optional<FaceSnapshotRef>> explosionAlignedSnapshots = new ArrayList<>();
		for (int slot = 0; slot < input.size(); slot++) {
			ItemStack ingredient = input.getItem(slot);
			// Every star with an explosion keeps one vanilla explosion slot; only stars carrying face data become faces.
			if (starIngredient.test(ingredient)) {
				FireworkExplosion explosion = ingredient.get(DataComponents.FIREWORK_EXPLOSION);
				if (explosion != null) {
					explosionAlignedSnapshots.add(FaceDataCodec.readStar(ingredient));
				}
			}
		}
		return RocketFaceCollector.collect(explosionAlignedSnapshots);
	}
}
