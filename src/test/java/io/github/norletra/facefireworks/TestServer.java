/*
 * Builds one started server for the whole test JVM and gives tests helpers that run work on the
 * server thread, advance ticks, craft, join players, run commands and wait for skins. The
 * constructor serves textures and an update manifest from a temp folder through LoopbackServer and
 * runs the mod's entrypoints against a temp game directory. It then starts the server, serves the
 * sample skin and joins Ava with permission level 4. get builds the instance on its first call,
 * under a lock. Every helper that touches the game goes through onServer, which waits at most ten
 * seconds for its task.
 */
package io.github.norletra.facefireworks;

import io.github.norletra.facefireworks.data.FaceSnapshotRef;
import io.github.norletra.facefireworks.firework.FaceRuntime;
import io.github.norletra.facefireworks.skin.SkinFetchStatus;
import io.github.norletra.facefireworks.skin.SkinTextureRef;
import io.github.norletra.standin.LoopbackServer;
import io.github.norletra.standin.StandInHost;
import io.github.norletra.standin.StandInLoader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.phys.Vec3;

/**
 * The host for this test JVM (surefire forks one a test class): the loopback stand-in for the
 * outside servers, the mod started from fabric.mod.json, and a running stand-in server with the
 * operator Ava, who wears the sample skin.
 */
final class TestServer {
    /**
     * Rockets are launched and Ava stands here; the .5 offsets put both at the centre of a block.
     */
    static final Vec3 SPAWN = new Vec3(0.5D, 64.0D, 0.5D);
    private static TestServer instance;

    /**
     * Root of the served files: texture/<hash> holds skins and updates/v1 holds the update
     * manifest.
     */
    final Path served;
    final Path gameDir;
    final MinecraftServer server = new MinecraftServer();
    final String avaSkin;
    final ServerPlayer ava;

    private TestServer() throws IOException {
        served = Files.createTempDirectory("served");
        Files.createDirectories(served.resolve("texture"));
        Files.createDirectories(served.resolve("updates/v1"));
        Files.copy(Path.of("stubs/sample/updates/updates/v1/face-fireworks.json"), served.resolve("updates/v1/face-fireworks.json"));
        // Set up before the mod's entrypoints run, so the mod starts with it in place.
        new LoopbackServer(served).pointSettingsHere();
        gameDir = Files.createTempDirectory("game");
        // The game directory is set before the entrypoints run, so files the mod writes there go
        // to a fresh temp folder in each JVM.
        StandInLoader.setGameDir(gameDir);
        StandInLoader.instance().runMainEntrypoints();
        server.start();
        avaSkin = serveSkin(Files.readAllBytes(Path.of("stubs/sample/skin.png")));
        // Permission level 4 makes Ava an operator, the level the debug commands need.
        ava = join("Ava", avaSkin, SPAWN, 4);
        // The updater announces the sample manifest's release to Ava: it arrives before any test runs.
        for (int tick = 0; tick < 100 && chat(ava).size() < 2; tick++) {
            // Ticks at most 100 times, stopping as soon as Ava has two chat lines.
            ticks(1);
        }
    }

    /**
     * synchronized, so concurrent first calls build only one server; an IOException during setup
     * is rethrown unchecked, so get can be called from field initialisers.
     */
    static synchronized TestServer get() {
        if (instance == null) {
            try {
                instance = new TestServer();
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        return instance;
    }

    <V> V onServer(Supplier<V> task) {
        try {
            // The task runs on the server thread; a failure, a timeout or an interruption is
            // rethrown as IllegalStateException carrying the cause.
            return server.submit(task).get(10, TimeUnit.SECONDS);
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
    }

    void ticks(int count) {
        server.waitTicks(count);
    }

    /** Serves a skin PNG under its texture hash and returns the hash. */
    String serveSkin(byte[] png) {
        String hash = StandInHost.sha256(png);
        try {
            // Each file is named by the hash of its bytes, so serving the same PNG twice writes
            // the same file.
            Files.write(served.resolve("texture").resolve(hash), png);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return hash;
    }

    /** A 64x64 skin whose head is one colour: each colour gives another texture hash. */
    static byte[] skinPng(int rgb) {
        // Pixels with x from 0 to 31 and y from 0 to 15 form the head area of the skin layout; the
        // rest of the image stays transparent.
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, 0xFF000000 | rgb);
            }
        }
        image.setRGB(10, 12, 0xFF000000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return png.toByteArray();
    }

    ServerPlayer join(String name, String skinHash, Vec3 position, int permissionLevel) {
        return onServer(() -> placeNewPlayer(name, skinHash, position, permissionLevel));
    }

    /** A join, on the server thread. */
    ServerPlayer placeNewPlayer(String name, String skinHash, Vec3 position, int permissionLevel, ItemStack... inventory) {
        // The profile carries the skin hash; the items are placed before placeNewPlayer, so the
        // join already sees them, as the join prefetch test needs.
        ServerPlayer player = new ServerPlayer(server, StandInHost.profileWithSkin(name, skinHash), position, permissionLevel);
        for (int slot = 0; slot < inventory.length; slot++) {
            player.getInventory().setItem(slot, inventory[slot]);
        }
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    ItemStack craft(ItemStack... grid) {
        // Opens a crafting menu for Ava with the given grid and returns the item in its result
        // slot.
        return onServer(() -> StandInHost.openCrafting(ava, grid).getResultSlots().getItem(0));
    }

    static ItemStack head(String name, String skinHash) {
        // A static profile carries its texture itself, so the name never needs to be looked up.
        return StandInHost.head(new ResolvableProfile.Static(StandInHost.profileWithSkin(name, skinHash)));
    }

    ItemStack faceStar(String name, String skinHash) {
        return craft(new ItemStack(Items.GUNPOWDER), new ItemStack(Items.RED_DYE), head(name, skinHash));
    }

    ItemStack rocket(ItemStack... stars) {
        // Paper and gunpowder come first, then the stars: one gunpowder gives flight 1, and the
        // order of the stars sets their explosion indexes.
        ItemStack[] grid = new ItemStack[stars.length + 2];
        grid[0] = new ItemStack(Items.PAPER);
        grid[1] = new ItemStack(Items.GUNPOWDER);
        System.arraycopy(stars, 0, grid, 2, stars.length);
        return craft(grid);
    }

    /** Ava runs the command with the item in her main hand; returns the command's result. */
    int command(String command, ItemStack held) {
        return onServer(() -> {
            // Slot 0 is the held slot; chat and particles are cleared first, so callers see only
            // what this command produced.
            ava.getInventory().setItem(0, held);
            ava.received().chat().clear();
            ava.received().particles().clear();
            return server.getCommands().performPrefixedCommand(ava.createCommandSourceStack(), command);
        });
    }

    /** Ticks until the skin is no longer loading, at most five seconds. */
    SkinFetchStatus awaitSkin(FaceSnapshotRef snapshot) {
        // The loop stops as soon as the state is not LOADING, so a MISSING or FAILED status comes
        // back at once without waiting.
        for (int tick = 0; tick < 100 && FaceRuntime.skinStatus(snapshot).state() == SkinFetchStatus.State.LOADING; tick++) {
            ticks(1);
        }
        return FaceRuntime.skinStatus(snapshot);
    }

    static FaceSnapshotRef snapshot(String skinHash) {
        // Lets a test ask for a skin by hash alone, without crafting a star.
        return new FaceSnapshotRef(new SkinTextureRef(skinHash), Optional.empty());
    }

    static List<String> chat(ServerPlayer player) {
        // The chat list is locked while it is copied, because the server thread can add lines
        // while a test is reading.
        synchronized (player.received().chat()) {
            return player.received().chat().stream().map(Component::getString).toList();
        }
    }

    static List<String> lore(ItemStack stack) {
        var lore = stack.get(DataComponents.LORE);
        // An item without a lore component gives an empty list instead of null.
        return lore == null ? List.of() : lore.lines().stream().map(Component::getString).toList();
    }
}
