// Stand-in for Minecraft's firework rocket entity (Minecraft is not served here): it rises each
// tick and, past a lifetime set by its flight duration, explodes.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.phys.Vec3;

public class FireworkRocketEntity extends Entity {
    /** The entity event that makes clients draw the explosion. */
    public static final byte EXPLOSION_EVENT = 17;

    private final ItemStack item;
    private final int lifetime;
    private int life;

    public FireworkRocketEntity(ServerLevel level, Vec3 position, ItemStack rocket) {
        super(level, position);
        this.item = rocket.copy();
        Fireworks fireworks = rocket.get(DataComponents.FIREWORKS);
        this.lifetime = 10 * ((fireworks == null ? 0 : fireworks.flightDuration()) + 1);
        setDeltaMovement(new Vec3(0.0D, 0.5D, 0.0D));
    }

    public ItemStack getItem() {
        return item;
    }

    @Override
    public void tick() {
        Vec3 motion = getDeltaMovement();
        setPos(position().add(motion.x, motion.y, motion.z));
        if (++life > lifetime) {
            explode(level());
        }
    }

    private void explode(ServerLevel level) {
        level.broadcastEntityEvent(this, EXPLOSION_EVENT);
        discard();
    }
}
