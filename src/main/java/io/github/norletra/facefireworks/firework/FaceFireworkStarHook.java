/*
 * Runs when a firework star is crafted. If the only player head in the grid yields a face
 * snapshot, the snapshot is stored on the result, a lore line is added and the skin is prefetched;
 * otherwise the result is left untouched.
 */
package io.github.norletra.facefireworks.firework;

import io.github.norletra.facefireworks.data.FaceDataCodec;
import io.github.norletra.facefireworks.data.FaceSnapshotRef;
import io.github.norletra.facefireworks.data.PlayerHeadProfileResolver;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;

/// Single entrypoint for the crafting-table synthesis hook.
public final class FaceFireworkStarHook {
	private FaceFireworkStarHook() {
	}

	public static void apply(CraftingInput input, ItemStack vanillaResult) {
		findSnapshot(input).ifPresent(snapshot -> {
			FaceDataCodec.writeStar(vanillaResult, snapshot);
			FaceStarLore.append(vanillaResult, snapshot);
			FaceRuntime.prefetch(snapshot);
		});
	}

	static Optional<FaceSnapshotRef> findSnapshot(CraftingInput input) {
		FaceSnapshotRef found = null;
		for (int slot = 0; slot < input.size(); slot++) {
			ItemStack ingredient = input.getItem(slot);
			if (!ingredient.is(Items.PLAYER_HEAD)) {
				continue;
			}

			FaceSnapshotRef snapshot = PlayerHeadProfileResolver.snapshotFor(ingredient).orElse(null);
			// A head with no snapshot, or any second player head, cancels the face rather than
			// picking one. This holds even when a later head is valid or the second head has no
			// snapshot.
			if (snapshot == null || found != null) {
				return Optional.empty();
			}
			found = snapshot;
		}
		// A grid with no player head gives an empty result.
		return Optional.ofNullable(found);
	}
}
