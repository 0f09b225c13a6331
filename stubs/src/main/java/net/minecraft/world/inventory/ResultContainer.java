// Stand-in for Minecraft's ResultContainer (Minecraft is not served here): the one result slot.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;

public class ResultContainer extends SimpleContainer {
    public ResultContainer() {
        super(1);
    }
}
