// Stand-in for Minecraft's PlayerList (Minecraft is not served here).
package net.minecraft.server.players;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** A join: the server now knows the player's profile, and ServerPlayerEvents.JOIN fires. */
    public void placeNewPlayer(ServerPlayer player) {
        server.services().profileResolver().register(player.getGameProfile());
        players.add(player);
        ServerPlayerEvents.JOIN.invoker().onJoin(player);
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public int getPlayerCount() {
        return players.size();
    }
}
