/*
 * Turns the face list stored on an exploding rocket into scheduled face renders. Each face whose
 * skin is already decoded gets a layout offset from its place in the list and is lifted above the
 * explosion point. The scheduler then receives the head together with the colors of the face's
 * vanilla explosion. Faces whose skins are not ready are skipped and not queued. The returned
 * counts tell the caller whether every vanilla burst may be hidden.
 */
package io.github.norletra.facefireworks.firework;

import io.github.norletra.facefireworks.data.FaceDataCodec;
import io.github.norletra.facefireworks.data.RocketFaceRef;
import io.github.norletra.facefireworks.render.FaceRenderConfig;
import io.github.norletra.facefireworks.render.FaceRenderScheduler;
import io.github.norletra.facefireworks.skin.DecodedHead;
import io.github.norletra.facefireworks.skin.SkinFetchService;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.FireworkExplosion;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.phys.Vec3;

/// Converts a launched rocket and its fixed STAR-ordered faces into display scheduling.
public final class FaceExplosionManager {
	/**
	 * Vertical lift added to each face origin above the explosion position.
	 */
	public static final double EXPLOSION_Y_OFFSET = 1.5D;

	private final FaceRenderScheduler scheduler;
	private final SkinFetchService skins;

	public FaceExplosionManager(FaceRenderScheduler scheduler, SkinFetchService skins) {
		this.scheduler = scheduler;
		this.skins = skins;
	}

	/// Schedules work immediately, using only skins that are already ready.
	public ExplosionResult start(ServerLevel level, Vec3 explosionPosition, Vec3 rocketMotion, float fallbackYaw, ItemStack rocket) {
		// A missing face list is treated as empty, so the rocket gets no faces.
		List<RocketFaceRef> faces = FaceDataCodec.readRocket(rocket).orElse(List.of());
		if (faces.isEmpty()) {
			return ExplosionResult.NONE;
		}

		Fireworks fireworks = rocket.get(DataComponents.FIREWORKS);
		List<FireworkExplosion> explosions = fireworks == null ? List.of() : fireworks.explosions();
		// A fixed yaw keeps faces in a stable world-space formation regardless of rocket motion.
		double yaw = FaceExplosionLayout.fixedDisplayYawDegrees();

		int ready = 0;
		int scheduled = 0;
		// Layout uses each face's own index and the full list size even when earlier faces are
		// skipped, so positions stay stable: with 3 faces and only face 2 ready, it still lands at
		// +0.5 spacing in the lower row.
		for (int faceIndex = 0; faceIndex < faces.size(); faceIndex++) {
			RocketFaceRef face = faces.get(faceIndex);
			Optional<DecodedHead> head = skins.getReady(face.snapshot().textureRef());
			if (head.isEmpty()) {
				continue;
			}

			ready++;
			FaceExplosionLayout.LayoutOffset offset = FaceExplosionLayout.layoutOffset(faceIndex, faces.size(), yaw);
			Vec3 origin = explosionPosition.add(offset.x(), EXPLOSION_Y_OFFSET + offset.y(), offset.z());
			// A face the scheduler rejects still counts as ready but not as scheduled.
			if (scheduler.scheduleLine(level, origin, head.orElseThrow(), yaw, FaceRenderConfig.EXPLOSION_HEAD_DELAY_TICKS, explosionColors(explosions, face.explosionIndex()))) {
				scheduled++;
			}
		}
		// Suppression needs as many vanilla explosions as faces and every face scheduled. With 3
		// explosions and 2 faces, or 3 faces and 2 scheduled, it stays false.
		int vanillaExplosionCount = explosions.size();
		// Only faces already admitted to the scheduler may suppress their vanilla colored bursts.
		boolean suppressAllVanillaVisuals = vanillaExplosionCount > 0 && vanillaExplosionCount == faces.size() && scheduled == faces.size();
		return new ExplosionResult(faces.size(), ready, scheduled, suppressAllVanillaVisuals);
	}

	/**
	 * An index outside the list, negative ones included, yields no colors instead of throwing.
	 */
	static int[] explosionColors(List<FireworkExplosion> explosions, int explosionIndex) {
		if (explosionIndex < 0 || explosionIndex >= explosions.size()) {
			return new int[0];
		}
		return explosions.get(explosionIndex).colors().toIntArray();
	}

	/// Summary of one explosion's face scheduling.
	public record ExplosionResult(int faces, int ready, int scheduled, boolean suppressAllVanillaVisuals) {
		public static final ExplosionResult NONE = new ExplosionResult(0, 0, 0, false);
	}
}
