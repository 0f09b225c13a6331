package io.github.norletra.facefireworks.firework;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;

/// Prefetches the skins of the face rockets that players bring into the game.
public final class FaceRocketInventoryPrefetcher {
	private final Queue<ServerPlayer> joinedPlayers = new ConcurrentLinkedQueue<>();

	public void onPlayerJoin(ServerPlayer player) {
		joinedPlayers.add(player);
	}

	/**
	 * Goes through the inventories of the players who joined since the last tick, each once per
	 * join: the skin service retries a failed texture on every prefetch.
	 */
	public void tick(MinecraftServer server) {
		ServerPlayer player;
		while ((player = joinedPlayers.poll()) != null) {
			Inventory inventory = player.getInventory();
			for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
				FaceRuntime.prefetchRocket(inventory.getItem(slot));
			}
		}
	}
}
