/*
 * Server-side hooks on firework rockets. On the first tick, a per-entity flag lets
 * FaceRuntime.prefetchRocket run once with the rocket's item. At the start of explode,
 * FaceRuntime.onRocketExplode decides whether to suppress the vanilla explosion visuals and the
 * answer is stored in a second flag. The redirected broadcastEntityEvent later in the same explode
 * call reads that flag, so the HEAD inject must run before it.
 */
package io.github.norletra.facefireworks.mixin;

import io.github.norletra.facefireworks.firework.FaceExplosionManager;
import io.github.norletra.facefireworks.firework.FaceRuntime;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.component.FireworkExplosion;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FireworkRocketEntity.class)
public abstract class FireworkRocketEntityMixin {
	@Unique
	private static final double FACEFIREWORKS_FAR_SOUND_DISTANCE_SQUARED = 16.0D * 16.0D;

	@Unique
	private boolean facefireworks$prefetchRequested;

	@Unique
	private boolean facefireworks$suppressVanillaExplosionVisuals;

	@Inject(method = "tick", at = @At("HEAD"))
	private void facefireworks$prefetchOnFirstTick(CallbackInfo ci) {
		if (facefireworks$prefetchRequested) {
			return;
		}
		// The flag is set before the call, so the prefetch is requested at most once per entity
		// instance.
		facefireworks$prefetchRequested = true;

		FireworkRocketEntity self = (FireworkRocketEntity) (Object) this;
		FaceRuntime.prefetchRocket(self.getItem());
	}

	@Inject(method = "explode", at = @At("HEAD"))
	private void facefireworks$prepareFaceExplosion(ServerLevel level, CallbackInfo ci) {
		FireworkRocketEntity self = (FireworkRocketEntity) (Object) this;
		FaceExplosionManager.ExplosionResult result = FaceRuntime.onRocketExplode(
				level,
				self.position(),
				self.getDeltaMovement(),
				self.getYRot(),
				self.getItem()
		);
		// Overwritten on every explode, so the redirect always sees the decision made for this
		// explosion.
		facefireworks$suppressVanillaExplosionVisuals = result.suppressAllVanillaVisuals();
	}

	// When the vanilla visuals are suppressed, only the blast sound is sent.
	@Redirect(
			method = "explode",
			at = @At(
					value = "INVOKE",
					target = "Lnet/minecraft/server/level/ServerLevel;broadcastEntityEvent(Lnet/minecraft/world/entity/Entity;B)V"
			)
	)
	private void facefireworks$conditionallyBroadcastExplosionEvent(ServerLevel level, Entity entity, byte eventId) {
		// Not suppressed: the original call runs unchanged with the same event id.
		if (!facefireworks$suppressVanillaExplosionVisuals) {
			level.broadcastEntityEvent(entity, eventId);
			return;
		}

		facefireworks$playVanillaBlastSound(level, (FireworkRocketEntity) entity);
	}

	@Unique
	private static void facefireworks$playVanillaBlastSound(ServerLevel level, FireworkRocketEntity rocket) {
		Fireworks fireworks = rocket.getItem().get(DataComponents.FIREWORKS);
		// Without a fireworks component or with no explosions, no sound is sent.
		if (fireworks == null || fireworks.explosions().isEmpty()) {
			return;
		}

		// Counts as large with three or more explosions or any LARGE_BALL. For example, two
		// SMALL_BALL explosions give the normal blast.
		boolean largeExplosion = fireworks.explosions().size() >= 3;
		if (!largeExplosion) {
			for (FireworkExplosion explosion : fireworks.explosions()) {
				if (explosion.shape() == FireworkExplosion.Shape.LARGE_BALL) {
					largeExplosion = true;
					break;
				}
			}
		}

		SoundEvent nearSound = largeExplosion
				? SoundEvents.FIREWORK_ROCKET_LARGE_BLAST
				: SoundEvents.FIREWORK_ROCKET_BLAST;
		SoundEvent farSound = largeExplosion
				? SoundEvents.FIREWORK_ROCKET_LARGE_BLAST_FAR
				: SoundEvents.FIREWORK_ROCKET_BLAST_FAR;
		// The pitch falls in [0.95, 1.05).
		float pitch = 0.95F + level.getRandom().nextFloat() * 0.1F;
		// Both packets share one pitch and seed, so near and far listeners get matching variation.
		long seed = level.getRandom().nextLong();
		Vec3 origin = rocket.position();
		ClientboundSoundPacket nearPacket = new ClientboundSoundPacket(
				BuiltInRegistries.SOUND_EVENT.wrapAsHolder(nearSound),
				SoundSource.AMBIENT,
				origin.x,
				origin.y,
				origin.z,
				20.0F,
				pitch,
				seed
		);
		ClientboundSoundPacket farPacket = new ClientboundSoundPacket(
				BuiltInRegistries.SOUND_EVENT.wrapAsHolder(farSound),
				SoundSource.AMBIENT,
				origin.x,
				origin.y,
				origin.z,
				20.0F,
				pitch,
				seed
		);
		// The two filters are complements (< and >=), so each tracking player gets exactly one of
		// the two sounds. Distance is measured from the player's camera eye position to the
		// rocket.
		level.getChunkSource().chunkMap.sendToTrackingPlayersFiltered(
				rocket,
				nearPacket,
				player -> player.getCamera().getEyePosition().distanceToSqr(origin) < FACEFIREWORKS_FAR_SOUND_DISTANCE_SQUARED
		);
		level.getChunkSource().chunkMap.sendToTrackingPlayersFiltered(
				rocket,
				farPacket,
				player -> player.getCamera().getEyePosition().distanceToSqr(origin) >= FACEFIREWORKS_FAR_SOUND_DISTANCE_SQUARED
		);
	}
}
