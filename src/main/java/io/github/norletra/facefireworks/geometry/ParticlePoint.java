/*
 * One sampled point: a position relative to the head centre and its 24-bit color.
 */
package io.github.norletra.facefireworks.geometry;

public record ParticlePoint(double x, double y, double z, int rgb) {
}
