// Stand-in for Minecraft's player Inventory (Minecraft is not served here): 36 slots, slot 0 held
// in the main hand.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;

public class Inventory extends SimpleContainer {
    public Inventory() {
        super(36);
    }
}
