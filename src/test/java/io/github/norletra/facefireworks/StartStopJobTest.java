/*
 * Checks the mod's lifecycle on the shared server and the system property that switches its debug
 * commands on.
 */
package io.github.norletra.facefireworks;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.norletra.facefireworks.data.FaceSnapshotRef;
import io.github.norletra.facefireworks.firework.FaceExplosionManager;
import io.github.norletra.facefireworks.firework.FaceRuntime;
import io.github.norletra.facefireworks.skin.SkinFetchStatus;

import org.junit.jupiter.api.Test;

import net.minecraft.world.item.ItemStack;

class StartStopJobTest {
    private final TestServer host = TestServer.get();

    @Test
    void startJoinsTheModToTheServerAndStopShutsItDown() {
        FaceSnapshotRef ava = TestServer.snapshot(host.avaSkin);
        ItemStack rocket = host.rocket(host.faceStar("Ava", host.avaSkin));
        // Crafting the face rocket requests the skin, which is READY before the server stops.
        assertEquals(SkinFetchStatus.State.READY, host.awaitSkin(ava).state());
        // The debug command is registered and the scheduler draws its head on the next ticks.
        assertEquals(1, host.command("facefireworks test head", ItemStack.EMPTY));
        // Two ticks let the scheduler draw the head for Ava.
        host.ticks(2);
        assertFalse(host.ava.received().particles().isEmpty());

        // After the stop, an explosion returns ExplosionResult.NONE and the skin cache reads
        // MISSING, so stopping the server clears the mod's runtime state.
        host.server.stop();
        FaceExplosionManager.ExplosionResult afterStop = FaceRuntime.onRocketExplode(
                host.server.overworld(), TestServer.SPAWN, TestServer.SPAWN, 0.0F, rocket);
        assertAll(
                () -> assertEquals(FaceExplosionManager.ExplosionResult.NONE, afterStop),
                () -> assertEquals(SkinFetchStatus.State.MISSING, FaceRuntime.skinStatus(ava).state()));
    }

    @Test
    void onlyTrueTurnsTheDebugCommandsOn() {
        // The old value is saved and put back in finally, so later code sees the property it
        // started with.
        String before = System.getProperty(DebugMode.DEBUG_PROPERTY);
        try {
            // TRUE in upper case turns the commands on, so case is ignored; "yes" does not, so
            // only the word true counts.
            System.setProperty(DebugMode.DEBUG_PROPERTY, "TRUE");
            assertTrue(DebugMode.commandsEnabled());
            System.setProperty(DebugMode.DEBUG_PROPERTY, "yes");
            assertFalse(DebugMode.commandsEnabled());
        } finally {
            System.setProperty(DebugMode.DEBUG_PROPERTY, before);
        }
    }
}
