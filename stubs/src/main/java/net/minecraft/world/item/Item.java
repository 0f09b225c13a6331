// Stand-in for Minecraft's Item (Minecraft is not served here): a name, and the firework colour of
// a dye (-1 for other items).
package net.minecraft.world.item;

public record Item(String name, int fireworkColor) {
    public Item(String name) {
        this(name, -1);
    }
}
