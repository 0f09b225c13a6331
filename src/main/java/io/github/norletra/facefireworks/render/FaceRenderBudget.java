package io.github.norletra.facefireworks.render;

/** Tracks particle and packet usage against fixed limits. */
public final class FaceRenderBudget {
    private final int particleLimit;
    private final int packetLimit;
    private int usedParticles;
    private int usedPackets;

    public FaceRenderBudget(int particleLimit) {
        // The packet limit defaults to 9,216 when only a particle limit is given.
        this(particleLimit, FaceRenderConfig.MAX_PARTICLE_PACKETS_PER_TICK);
    }

    public FaceRenderBudget(int particleLimit, int packetLimit) {
        if (particleLimit < 0 || packetLimit < 0) {
            throw new IllegalArgumentException("limits must not be negative");
        }
        this.particleLimit = particleLimit;
        this.packetLimit = packetLimit;
    }

    /**
     * For renderers that send one particle per packet, both costs are equal.
     */
    public boolean tryReserve(int particleCount, int recipientCount) {
        return tryReserve(particleCount, particleCount, recipientCount);
    }

    public boolean tryReserve(int particleCount, int packetCount, int recipientCount) {
        if (particleCount < 0 || packetCount < 0 || recipientCount < 0) {
            throw new IllegalArgumentException("counts must not be negative");
        }
        // Costs are multiplied in long so a large count times recipients cannot wrap. On failure
        // nothing is reserved. Zero recipients reserve nothing and succeed.
        long particleCost = (long) particleCount * recipientCount;
        long packetCost = (long) packetCount * recipientCount;
        if (particleCost > particleLimit - usedParticles
                || packetCost > packetLimit - usedPackets) {
            return false;
        }
        // Each cost is at most the remaining limit here, so the cast to int keeps its value.
        usedParticles += (int) particleCost;
        usedPackets += (int) packetCost;
        return true;
    }

    public int used() {
        return usedParticles;
    }

    public int remaining() {
        return particleLimit - usedParticles;
    }

    public int usedPackets() {
        return usedPackets;
    }

    public int remainingPackets() {
        return packetLimit - usedPackets;
    }
}
