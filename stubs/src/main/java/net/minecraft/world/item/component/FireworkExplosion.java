// Stand-in for Minecraft's FireworkExplosion (Minecraft is not served here).
package net.minecraft.world.item.component;

import it.unimi.dsi.fastutil.ints.IntList;

public record FireworkExplosion(Shape shape, IntList colors, IntList fadeColors, boolean hasTrail, boolean hasTwinkle) {
    public enum Shape {
        SMALL_BALL("small_ball"),
        LARGE_BALL("large_ball"),
        STAR("star"),
        CREEPER("creeper"),
        BURST("burst");

        private final String serializedName;

        Shape(String serializedName) {
            this.serializedName = serializedName;
        }

        public String getSerializedName() {
            return serializedName;
        }
    }
}
