// Stand-in for Minecraft's ParticleTypes (Minecraft is not served here).
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType FIREWORK = new SimpleParticleType("firework");

    private ParticleTypes() {
    }
}
