// Stand-in for Minecraft's ParticleOptions (Minecraft is not served here).
package net.minecraft.core.particles;

public interface ParticleOptions {
}
