/*
 * Wires the mod together at initialization by building one render scheduler, one inventory
 * prefetcher and one updater. The scheduler is handed to FaceRuntime, and the three objects'
 * handlers are attached to Fabric player-join, end-of-server-tick and server start and stop
 * events. Debug commands are registered only when the debug system property is true, and they
 * receive the same scheduler instance that is ticked here.
 */
package io.github.norletra.facefireworks;

import io.github.norletra.facefireworks.command.FaceFireworksCommands;
import io.github.norletra.facefireworks.firework.FaceRocketInventoryPrefetcher;
import io.github.norletra.facefireworks.firework.FaceRuntime;
import io.github.norletra.facefireworks.render.FaceParticleRenderer;
import io.github.norletra.facefireworks.render.FaceRenderScheduler;
import io.github.norletra.facefireworks.updater.FaceUpdater;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FaceFireworks implements ModInitializer {
	public static final String MOD_ID = "face_fireworks";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		FaceRenderScheduler scheduler = new FaceRenderScheduler(new FaceParticleRenderer());
		FaceRocketInventoryPrefetcher inventoryPrefetcher = new FaceRocketInventoryPrefetcher();
		FaceUpdater updater = new FaceUpdater();
		// FaceRuntime gets the same scheduler that END_SERVER_TICK ticks and the debug commands
		// use, so all head scheduling goes through one instance.
		FaceRuntime.initialize(scheduler);
		ServerPlayerEvents.JOIN.register(inventoryPrefetcher::onPlayerJoin);
		ServerPlayerEvents.JOIN.register(updater::onPlayerJoin);
		ServerTickEvents.END_SERVER_TICK.register(inventoryPrefetcher::tick);
		ServerTickEvents.END_SERVER_TICK.register(scheduler::tick);
		ServerLifecycleEvents.SERVER_STARTED.register(updater::start);
		// On stop, the updater is halted first and FaceRuntime is shut down after it.
		ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
			updater.stop();
			FaceRuntime.shutdown();
		});
		// The property is read only here, during initialization, so setting it afterwards does not
		// register the commands.
		if (DebugMode.commandsEnabled()) {
			CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
					FaceFireworksCommands.register(dispatcher, scheduler));
			LOGGER.warn("Face Fireworks debug commands enabled by -D{}=true", DebugMode.DEBUG_PROPERTY);
		}
		LOGGER.info("Face Fireworks initialized");
	}
}
