// Stand-in for Minecraft's ServerPlayer (Minecraft is not served here). There is no client: what
// the server sends the player (chat, particles, packets, entity events) is recorded, so the example
// can print it and the tests can read it.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final int permissionLevel;
    private final Received received = new Received();

    public ServerPlayer(MinecraftServer server, GameProfile profile, Vec3 position, int permissionLevel) {
        super(server.overworld(), position, profile);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    @Override
    public ServerLevel level() {
        return server.overworld();
    }

    public Entity getCamera() {
        return this;
    }

    public void sendSystemMessage(Component message) {
        received.chat().add(message);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, level(), position(), this, PermissionSet.forLevel(permissionLevel));
    }

    public Received received() {
        return received;
    }

    public record ReceivedParticles(ParticleOptions particle, double x, double y, double z, int count) {
    }

    public record ReceivedEntityEvent(Entity entity, byte eventId) {
    }

    /** What the player has received, oldest first; the host may clear the lists. */
    public record Received(
            List<Component> chat,
            List<ReceivedParticles> particles,
            List<Packet<?>> packets,
            List<ReceivedEntityEvent> entityEvents
    ) {
        Received() {
            this(synchronizedList(), synchronizedList(), synchronizedList(), synchronizedList());
        }

        private static <T> List<T> synchronizedList() {
            return Collections.synchronizedList(new ArrayList<>());
        }
    }
}
