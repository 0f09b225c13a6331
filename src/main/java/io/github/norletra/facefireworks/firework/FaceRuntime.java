/*
 * Process-wide holder of one skin fetch service and the current explosion manager, giving crafting
 * and explosion hooks static access. initialize must run before explosions can yield faces; before
 * that and after shutdown, onRocketExplode returns NONE. Prefetch and lookup calls key the skin
 * service by each snapshot's texture reference. The latest explosion result is kept so
 * lastExplosion can report it.
 */
package io.github.norletra.facefireworks.firework;

import io.github.norletra.facefireworks.data.FaceDataCodec;
import io.github.norletra.facefireworks.data.FaceSnapshotRef;
import io.github.norletra.facefireworks.data.PlayerHeadProfileResolver;
import io.github.norletra.facefireworks.data.RocketFaceRef;
import io.github.norletra.facefireworks.render.FaceRenderScheduler;
import io.github.norletra.facefireworks.skin.DecodedHead;
import io.github.norletra.facefireworks.skin.SkinFetchService;
import io.github.norletra.facefireworks.skin.SkinFetchStatus;

import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/// Static runtime holding the skin service and the explosion manager.
public final class FaceRuntime {
	private static final SkinFetchService SKINS = new SkinFetchService();
	/**
	 * volatile so a manager set or cleared on one thread is seen by others.
	 */
	private static volatile FaceExplosionManager explosionManager;
	private static volatile FaceExplosionManager.ExplosionResult lastExplosion = FaceExplosionManager.ExplosionResult.NONE;

	private FaceRuntime() {
	}

	/**
	 * Calling this again replaces the manager but keeps the same SKINS instance.
	 */
	public static void initialize(FaceRenderScheduler scheduler) {
		explosionManager = new FaceExplosionManager(scheduler, SKINS);
		lastExplosion = FaceExplosionManager.ExplosionResult.NONE;
	}

	public static void prefetch(FaceSnapshotRef snapshot) {
		SKINS.prefetch(snapshot.textureRef());
	}

	public static void prefetchRocket(ItemStack rocket) {
		List<RocketFaceRef> faces = FaceDataCodec.readRocket(rocket).orElse(List.of());
		for (RocketFaceRef face : faces) {
			SKINS.prefetch(face.snapshot().textureRef());
		}
	}

	public static SkinFetchStatus skinStatus(FaceSnapshotRef snapshot) {
		return SKINS.status(snapshot.textureRef());
	}

	public static Optional<DecodedHead> readyHead(FaceSnapshotRef snapshot) {
		return SKINS.getReady(snapshot.textureRef());
	}

	public static FaceExplosionManager.ExplosionResult lastExplosion() {
		return lastExplosion;
	}

	public static FaceExplosionManager.ExplosionResult onRocketExplode(ServerLevel level, Vec3 position, Vec3 motion, float fallbackYaw, ItemStack rocket) {
		// Reading the field once into a local means a shutdown between the check and the call
		// cannot turn it null.
		FaceExplosionManager manager = explosionManager;
		if (manager == null) {
			lastExplosion = FaceExplosionManager.ExplosionResult.NONE;
			return lastExplosion;
		}

		lastExplosion = manager.start(level, position, motion, fallbackYaw, rocket);
		return lastExplosion;
	}

	/**
	 * Clears the manager and the last result so explosions return NONE until initialize runs
	 * again; the SKINS field itself stays the same instance.
	 */
	public static void shutdown() {
		SKINS.close();
		PlayerHeadProfileResolver.clear();
		explosionManager = null;
		lastExplosion = FaceExplosionManager.ExplosionResult.NONE;
	}
}
