/*
 * Runs the facefireworks test subcommands as Ava, with a chosen item in her main hand, and checks
 * each command's result, chat replies and drawn particles. A result of 1 means the command ran and
 * 0 means it was refused; each outcome comes with a fixed reply. Drawing commands are measured by
 * drawnParticles, which sums the particles sent to Ava over the next tick and then waits for the
 * drawing to expire, so the next command starts with no head active.
 */
package io.github.norletra.facefireworks;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.norletra.standin.StandInHost;

import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

class DebugCommandsJobTest {
    /**
     * Paper is neither a head, a star nor a rocket, so every command that inspects the main hand
     * refuses it.
     */
    private static final ItemStack PAPER = new ItemStack(Items.PAPER);

    private final TestServer host = TestServer.get();

    @Test
    void headDrawsTheFixedTestHeadForModeratorsOnly() {
        // With a player name as the target, the head is drawn above that player; active=1 counts
        // the heads now being drawn.
        assertEquals(1, host.command("facefireworks test head Ava", PAPER));
        assertEquals(List.of("Face Fireworks: scheduled TEST 1 head above Ava (active=1)"), TestServer.chat(host.ava));
        // The fixed test head gives 384 particles in its first frame, the count the other draws
        // are compared with.
        assertEquals(384, drawnParticles());
        // An unknown target returns 0 and sends the game's own player-not-found message.
        assertEquals(0, host.command("facefireworks test head Nobody", PAPER));
        assertEquals(List.of("No player was found"), TestServer.chat(host.ava));

        ServerPlayer bo = host.join("Bo", host.avaSkin, TestServer.SPAWN, 0);
        // Bo joined with permission level 0 and runs the command from his own source; the 0 result
        // shows the command is limited to moderators.
        assertEquals(0, host.onServer(() -> host.server.getCommands().performPrefixedCommand(bo.createCommandSourceStack(), "facefireworks test head")));

        // At most eight heads are drawn at once.
        List<Integer> results = host.onServer(() -> IntStream.range(0, 9)
                .mapToObj(run -> host.server.getCommands().performPrefixedCommand(host.ava.createCommandSourceStack(), "facefireworks test head"))
                .toList());
        // All nine runs happen in one server task, so no tick passes and no head expires before
        // the ninth run hits the limit.
        assertEquals(0, results.getLast());
        assertTrue(TestServer.chat(host.ava).contains("Face Fireworks: active-head limit reached"));
        // Twenty ticks let the eight scheduled heads expire, so later tests do not run into the
        // limit.
        host.ticks(20);
    }

    @Test
    void skinDrawsTheTestSkinsBaseLayer() {
        assertEquals(1, host.command("facefireworks test skin", PAPER));
        // Without a target, the draw goes above the command source; only the start of the reply is
        // checked.
        assertTrue(TestServer.chat(host.ava).getFirst().startsWith("Face Fireworks: scheduled TEST 2 skin UV above command source"));
        assertEquals(384, drawnParticles());
    }

    @Test
    void outerDrawsTheLayeredTestHead() {
        assertEquals(1, host.command("facefireworks test outer", PAPER));
        assertTrue(TestServer.chat(host.ava).getFirst().startsWith("Face Fireworks: scheduled TEST 3 outer layer above command source"));
        // The outer layer adds particles on top of the base head, so the count must be above 384.
        assertTrue(drawnParticles() > 384);
    }

    @Test
    void headprofileReportsTheHeldHeadsProfileAndTexture() {
        host.command("facefireworks test headprofile", TestServer.head("Ava", host.avaSkin));
        // The profile report arrives over the next ticks, so two ticks pass before the chat is
        // read. Reply 1 names the profile type and state; reply 2 gives the texture count and the
        // first 12 characters of the hash.
        host.ticks(2);
        List<String> replies = TestServer.chat(host.ava);
        assertAll(
                () -> assertTrue(replies.get(1).contains("type=STATIC requested_name=Ava")),
                () -> assertTrue(replies.get(1).endsWith("state=READY detail=STATIC_SNAPSHOT_READY")),
                () -> assertTrue(replies.get(2).endsWith("textures=1 texture_hash=" + host.avaSkin.substring(0, 12) + "...")));
        host.command("facefireworks test headprofile", PAPER);
        host.ticks(2);
        // Paper is not a player head, so the report ends in FAILED with NOT_PLAYER_HEAD.
        assertTrue(TestServer.chat(host.ava).get(1).endsWith("state=FAILED detail=NOT_PLAYER_HEAD"));
    }

    @Test
    void stardataReportsTheHeldStar() {
        assertEquals(1, host.command("facefireworks test stardata", host.faceStar("Ava", host.avaSkin)));
        // The star was crafted from gunpowder, red dye and a head, which gives the creeper shape
        // with one colour and no fade colours.
        assertEquals(List.of("Face Fireworks TEST 5 star: shape=creeper colors=1 fade_colors=0 face=true face_name=Ava"), TestServer.chat(host.ava));
        assertEquals(0, host.command("facefireworks test stardata", PAPER));
        assertEquals(List.of("Face Fireworks TEST 5: hold a firework star in the main hand"), TestServer.chat(host.ava));
    }

    @Test
    void rocketdataReportsTheHeldRocket() {
        ItemStack plainStar = host.craft(new ItemStack(Items.GUNPOWDER), new ItemStack(Items.BLUE_DYE));
        ItemStack faceStar = host.faceStar("Ava", host.avaSkin);
        assertEquals(1, host.command("facefireworks test rocketdata", host.rocket(plainStar, faceStar)));
        // The plain blue star is explosion 0, a small ball, and the face star is explosion 1, a
        // creeper, so face_indexes lists only 1; the single gunpowder gives flight 1.
        assertEquals(List.of("Face Fireworks TEST 5: flight=1 explosions=2 shapes=[small_ball,creeper] faces=1 face_indexes=[1]"),
                TestServer.chat(host.ava));
        // A star is refused, because rocketdata needs a rocket in the main hand.
        assertEquals(0, host.command("facefireworks test rocketdata", faceStar));
        assertEquals(List.of("Face Fireworks TEST 5: hold a firework rocket in the main hand"), TestServer.chat(host.ava));
    }

    @Test
    void skinstatusReportsTheHeldFacesSkins() {
        ItemStack star = host.faceStar("Ava", host.avaSkin);
        // The status is read only after the fetch has ended, so the cache entry shows
        // READY(decoded).
        host.awaitSkin(TestServer.snapshot(host.avaSkin));
        assertEquals(1, host.command("facefireworks test skinstatus", star));
        assertTrue(TestServer.chat(host.ava).getFirst().startsWith("Face Fireworks TEST 6: cache=[Ava=READY(decoded)] last_explosion={"));
        assertEquals(0, host.command("facefireworks test skinstatus", PAPER));
        assertEquals(List.of("Face Fireworks TEST 6: hold a Face Firework Star or Rocket in the main hand"), TestServer.chat(host.ava));
    }

    @Test
    void cachedheadDrawsTheFirstReadySkin() {
        ItemStack star = host.faceStar("Ava", host.avaSkin);
        host.awaitSkin(TestServer.snapshot(host.avaSkin));
        assertEquals(1, host.command("facefireworks test cachedhead", star));
        assertEquals(List.of("Face Fireworks TEST 6: scheduled cached skin for Ava"), TestServer.chat(host.ava));
        assertTrue(drawnParticles() > 384);

        // The hash of a PNG that is never written to the served folder, so its fetch fails and
        // Zed's star has no READY skin to draw.
        String unserved = StandInHost.sha256(TestServer.skinPng(0x010203));
        ItemStack failed = host.faceStar("Zed", unserved);
        host.awaitSkin(TestServer.snapshot(unserved));
        assertEquals(0, host.command("facefireworks test cachedhead", failed));
        assertEquals(List.of("Face Fireworks TEST 6: no cached skin is READY; run skinstatus"), TestServer.chat(host.ava));
    }

    /** The particles of the first frame, drawn at the end of the command's tick; then the head expires. */
    private int drawnParticles() {
        host.ticks(1);
        // Each sent entry carries its own count, so the sum is the total number of particles drawn
        // for Ava.
        int particles = host.ava.received().particles().stream().mapToInt(sent -> sent.count()).sum();
        // The wait also keeps the number of active heads at zero between commands.
        host.ticks(20);
        return particles;
    }
}
