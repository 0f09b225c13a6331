/*
 * Replaces each vanilla explosion owned by a face with a small ball of one dark color that has no
 * fade, trail or twinkle. Explosions without a face and the flight duration are kept, and the
 * result is returned as a new Fireworks value.
 */
package io.github.norletra.facefireworks.firework;

import io.github.norletra.facefireworks.data.RocketFaceRef;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.component.FireworkExplosion;
import net.minecraft.world.item.component.Fireworks;

/// Converts face burst slots to the smallest vanilla visual.
public final class FaceRocketVisuals {
	static final int MINIMAL_VISUAL_RGB = 0x181818;

	private FaceRocketVisuals() {
	}

	public static Fireworks minimizeFaceVanillaVisuals(Fireworks fireworks, List<RocketFaceRef> faces) {
		if (faces.isEmpty()) {
			return fireworks;
		}

		List<FireworkExplosion> explosions = new ArrayList<>(fireworks.explosions());

		for (RocketFaceRef face : faces) {
			int explosionIndex = face.explosionIndex();
			// An out-of-range index throws here, whereas FaceExplosionManager.explosionColors
			// returns no colors for one.
			if (explosionIndex < 0 || explosionIndex >= explosions.size()) {
				throw new IllegalArgumentException("Face explosion index is outside the vanilla explosion list");
			}

			explosions.set(explosionIndex, new FireworkExplosion(
					FireworkExplosion.Shape.SMALL_BALL,
					IntList.of(MINIMAL_VISUAL_RGB),
					IntList.of(),
					false,
					false));
		}

		// List.copyOf hands the new component an unmodifiable list.
		return new Fireworks(fireworks.flightDuration(), List.copyOf(explosions));
	}
}
