// Stand-in for Minecraft's Entity (Minecraft is not served here): a position, a motion and a yaw
// in the server's level.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * A bare entity: its eye position is its feet position and tick does nothing, unlike Minecraft,
 * where the eyes sit higher and ticking moves the entity.
 */
public abstract class Entity {
    private final ServerLevel level;
    private Vec3 position;
    private Vec3 deltaMovement = new Vec3(0.0D, 0.0D, 0.0D);
    private float yRot;
    private boolean removed;

    protected Entity(ServerLevel level, Vec3 position) {
        this.level = level;
        this.position = position;
    }

    public ServerLevel level() {
        return level;
    }

    public Vec3 position() {
        return position;
    }

    public void setPos(Vec3 newPosition) {
        position = newPosition;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        deltaMovement = motion;
    }

    public float getYRot() {
        return yRot;
    }

    public Vec3 getEyePosition() {
        return position;
    }

    public double distanceToSqr(Vec3 other) {
        return position.distanceToSqr(other);
    }

    public Component getName() {
        return Component.literal(getClass().getSimpleName());
    }

    public void tick() {
    }

    public void discard() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }
}
