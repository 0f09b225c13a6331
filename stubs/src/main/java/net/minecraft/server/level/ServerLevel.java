// Stand-in for Minecraft's ServerLevel (Minecraft is not served here): the server's one level, its
// entities, and delivery of particles and entity events to its players.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ServerLevel {
    private final MinecraftServer server;
    private final List<Entity> entities = new ArrayList<>();
    private final RandomSource random = RandomSource.create(20_261_217L);
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers();
    }

    public <T extends ParticleOptions> boolean sendParticles(
            ServerPlayer receiver,
            T particle,
            boolean overrideLimiter,
            boolean alwaysShow,
            double x,
            double y,
            double z,
            int count,
            double xDist,
            double yDist,
            double zDist,
            double speed
    ) {
        // Like the game, drops particles past 32 blocks from the receiver, or 512 with the limiter
        // overridden.
        double range = overrideLimiter ? 512.0D : 32.0D;
        if (!(receiver.distanceToSqr(new Vec3(x, y, z)) < range * range)) {
            return false;
        }
        receiver.received().particles().add(new ServerPlayer.ReceivedParticles(particle, x, y, z, count));
        return true;
    }

    public void broadcastEntityEvent(Entity entity, byte eventId) {
        for (ServerPlayer player : players()) {
            player.received().entityEvents().add(new ServerPlayer.ReceivedEntityEvent(entity, eventId));
        }
    }

    public RandomSource getRandom() {
        return random;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    /** Server thread only, like the entities' ticks. */
    public void addFreshEntity(Entity entity) {
        entities.add(entity);
    }

    public void tickEntities() {
        for (Entity entity : List.copyOf(entities)) {
            entity.tick();
        }
        entities.removeIf(Entity::isRemoved);
    }
}
