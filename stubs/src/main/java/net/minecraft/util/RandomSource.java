// Stand-in for Minecraft's RandomSource (Minecraft is not served here).
package net.minecraft.util;

import java.util.Random;

/**
 * Offers only nextFloat and nextLong, unlike Minecraft's RandomSource, which also draws ints,
 * doubles and booleans.
 */
public interface RandomSource {
    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override
            public float nextFloat() {
                return random.nextFloat();
            }

            @Override
            public long nextLong() {
                return random.nextLong();
            }
        };
    }

    float nextFloat();

    long nextLong();
}
