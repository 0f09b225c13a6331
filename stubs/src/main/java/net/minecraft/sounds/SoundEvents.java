// Stand-in for Minecraft's SoundEvents (Minecraft is not served here).
package net.minecraft.sounds;

/**
 * These four sounds are plain named records, unlike Minecraft's, which are registered in the sound
 * registry.
 */
public final class SoundEvents {
    public static final SoundEvent FIREWORK_ROCKET_BLAST = new SoundEvent("entity.firework_rocket.blast");
    public static final SoundEvent FIREWORK_ROCKET_BLAST_FAR = new SoundEvent("entity.firework_rocket.blast_far");
    public static final SoundEvent FIREWORK_ROCKET_LARGE_BLAST = new SoundEvent("entity.firework_rocket.large_blast");
    public static final SoundEvent FIREWORK_ROCKET_LARGE_BLAST_FAR = new SoundEvent("entity.firework_rocket.large_blast_far");

    private SoundEvents() {
    }
}
