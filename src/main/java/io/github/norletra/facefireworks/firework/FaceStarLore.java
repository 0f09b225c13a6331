/*
 * Adds one lore line to an item, naming the face's source profile or a generic label when no name
 * is stored.
 */
package io.github.norletra.facefireworks.firework;

import io.github.norletra.facefireworks.data.FaceSnapshotRef;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

/// Appends a face description line to the lore of generated items.
public final class FaceStarLore {
	private FaceStarLore() {
	}

	public static void append(ItemStack stack, FaceSnapshotRef snapshot) {
		String label = snapshot.sourceProfileName()
				.map(name -> "Face: " + name)
				.orElse("Face: saved player texture");
		// Starts from ItemLore.EMPTY when the stack has no lore; once the lore reaches 256 lines
		// it is returned unchanged, so later faces add no line.
		stack.update(
				DataComponents.LORE,
				ItemLore.EMPTY,
				lore -> {
					if (lore.lines().size() >= 256) {
						return lore;
					}
					return lore.withLineAdded(Component.literal(label));
				});
	}
}
