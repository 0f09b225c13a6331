// Stand-in for Fabric API's ServerPlayerEvents (not served here).
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerPlayer;

/**
 * Only JOIN here; Fabric API also has COPY_FROM and AFTER_RESPAWN.
 */
public final class ServerPlayerEvents {
    public static final Event<Join> JOIN = new Event<>(listeners -> player -> {
        for (Join listener : listeners) {
            listener.onJoin(player);
        }
    });

    private ServerPlayerEvents() {
    }

    @FunctionalInterface
    public interface Join {
        void onJoin(ServerPlayer player);
    }
}
