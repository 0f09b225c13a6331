// Stand-in for Minecraft's ChunkMap (Minecraft is not served here): every player of the level
// tracks every entity.
package net.minecraft.server.level;

import java.util.function.Predicate;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;

public class ChunkMap {
    private final ServerLevel level;

    public ChunkMap(ServerLevel level) {
        this.level = level;
    }

    public void sendToTrackingPlayersFiltered(Entity entity, Packet<? super ClientGamePacketListener> packet, Predicate<ServerPlayer> filter) {
        for (ServerPlayer player : level.players()) {
            if (filter.test(player)) {
                player.received().packets().add(packet);
            }
        }
    }
}
