// Stand-in for Minecraft's AbstractContainerMenu (Minecraft is not served here).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;

public abstract class AbstractContainerMenu {
    /** Sends changed slots to the client; the stand-in has no client, so nothing is sent. */
    public void broadcastChanges() {
    }

    public void slotsChanged(Container container) {
    }
}
