/*
 * Tests the update checker end to end against the test host. A newer release is announced to
 * online players, and the last announced version is saved so that a restarted updater stays quiet.
 * A release found while the server is empty reaches the next player who joins. The first test
 * reads chat that the host's player already holds when the method starts, so it depends on the
 * host having finished one update check and written its state file beforehand.
 */
package io.github.norletra.facefireworks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.norletra.facefireworks.updater.FaceUpdater;
import io.github.norletra.standin.StandInHost;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

// The second test finds a newer release and remembers it, so it runs last.
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class UpdateCheckJobTest {
    /**
     * The exact two chat lines of the one expected announcement, with the "[Face Fireworks]"
     * prefix on each. Comparing the whole list after the restart also catches a duplicate
     * announcement.
     */
    private static final List<String> FALLBACK_NOTICE = List.of(
            "[Face Fireworks] Face Fireworks update available: 1.0.0 -> 1.1.0",
            "[Face Fireworks] Update page: https://updates.example/face-fireworks/1.1.0");

    /**
     * Server, game directory, served files and the player ava all come from this host, and both
     * tests read and write them.
     */
    private final TestServer host = TestServer.get();

    @Test
    @Order(1)
    void aNewerReleaseIsAnnouncedOnceAcrossRestarts() throws Exception {
        // No Modrinth versions are served (404), so the fallback manifest's release is announced.
        assertEquals(FALLBACK_NOTICE, TestServer.chat(host.ava));
        // Index 1 is the "Update page" line. It is cast to MutableComponent so that its first
        // sibling, which carries the clickable link, can be inspected.
        MutableComponent link = (MutableComponent) host.ava.received().chat().get(1);
        assertEquals(new ClickEvent.OpenUrl(URI.create("https://updates.example/face-fireworks/1.1.0")),
                link.getSiblings().getFirst().getStyle().clickEvent());
        // The updater persists its last announced version in this properties file under the game
        // directory; a new instance reads it to decide whether 1.1.0 was already shown.
        Path state = host.gameDir.resolve("config/face-fireworks/updater-state.properties");
        assertTrue(Files.readString(state).contains("lastNotifiedVersion=1.1.0"));

        // A fresh updater instance stands in for a server restart. It must be started on the
        // server thread, which is why the call goes through onServer.
        FaceUpdater restarted = new FaceUpdater();
        host.onServer(() -> {
            restarted.start(host.server);
            return null;
        });
        // Twenty ticks give the restarted updater room to run its check. Chat is compared only
        // after the updater has been stopped.
        host.ticks(20);
        restarted.stop();
        // Same two lines as before, so the saved lastNotifiedVersion=1.1.0 suppressed a second
        // announcement.
        assertEquals(FALLBACK_NOTICE, TestServer.chat(host.ava));
    }

    @Test
    @Order(2)
    void aModrinthReleaseFoundWhileNobodyIsOnlineIsAnnouncedOnTheNextJoin() throws Exception {
        // Serves a version list at the path the updater requests for this project id. This turns
        // the 404 of the first test into a real Modrinth answer.
        Path versions = host.served.resolve("v2/project/YOUR_MODRINTH_PROJECT_ID/version");
        Files.createDirectories(versions.getParent());
        // One release, 1.2.0, for the fabric loader and game version 26.1, with a primary file
        // whose sha512 is 128 hex characters ("ab" twice per byte, 64 times).
        Files.writeString(versions, """
                [{"id": "abc123", "version_number": "1.2.0", "version_type": "release",
                  "loaders": ["fabric"], "game_versions": ["26.1"],
                  "files": [{"url": "https://cdn.example/face-fireworks-1.2.0.jar", "filename": "face-fireworks-1.2.0.jar",
                             "size": 1000, "primary": true, "hashes": {"sha512": "%s"}}]}]
                """.formatted("ab".repeat(64)));
        // A separate server with no players, so the check finds 1.2.0 while nobody can be told.
        MinecraftServer empty = new MinecraftServer();
        empty.start();
        FaceUpdater updater = new FaceUpdater();
        // Joined so that start has run on the server thread before any ticks pass.
        empty.submit(() -> {
            updater.start(empty);
            return null;
        }).join();
        empty.waitTicks(20);
        // Dee joins only after the check has had 20 ticks. onPlayerJoin is called by hand after
        // the player is placed, and it delivers the held announcement.
        ServerPlayer dee = empty.submit(() -> {
            ServerPlayer player = new ServerPlayer(empty, StandInHost.profileWithSkin("Dee", host.avaSkin), TestServer.SPAWN, 0);
            empty.getPlayerList().placeNewPlayer(player);
            updater.onPlayerJoin(player);
            return player;
        }).join();
        // Two ticks let the join-time messages go out before the updater is stopped and chat is
        // read.
        empty.waitTicks(2);
        updater.stop();
        // Version 1.2.0 wins over the fallback 1.1.0. The page link is built from the project id
        // and the version id abc123, not from the file's CDN URL.
        assertEquals(List.of(
                "[Face Fireworks] Face Fireworks update available: 1.0.0 -> 1.2.0",
                "[Face Fireworks] Update page: https://modrinth.com/project/YOUR_MODRINTH_PROJECT_ID/version/abc123"),
                TestServer.chat(dee));
    }
}
