// Stand-in for Minecraft's SoundEvent (Minecraft is not served here): a sound known by its name.
package net.minecraft.sounds;

public record SoundEvent(String location) {
}
