// Stand-in for Minecraft's DustParticleOptions (Minecraft is not served here): a 0xRRGGBB colour
// and a scale.
package net.minecraft.core.particles;

public record DustParticleOptions(int color, float scale) implements ParticleOptions {
}
