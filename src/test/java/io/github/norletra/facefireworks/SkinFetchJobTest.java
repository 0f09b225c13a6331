/*
 * Drives skin fetches through FaceRuntime against the folder of served textures and checks the
 * status each texture ends in. One test prefetches four snapshots whose files are served, absent,
 * too large or not a PNG. It checks the READY or FAILED detail of each, then checks that a failed
 * texture is fetched again. Two more tests check that a face rocket's skin is fetched at the tick
 * after the rocket appears, whether it comes in a joining player's inventory or as a launched
 * rocket.
 */
package io.github.norletra.facefireworks;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.norletra.facefireworks.data.FaceDataCodec;
import io.github.norletra.facefireworks.data.FaceSnapshotRef;
import io.github.norletra.facefireworks.data.RocketFaceRef;
import io.github.norletra.facefireworks.firework.FaceRuntime;
import io.github.norletra.facefireworks.skin.SkinFetchStatus;
import io.github.norletra.standin.StandInHost;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import it.unimi.dsi.fastutil.ints.IntList;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.FireworkExplosion;
import net.minecraft.world.item.component.Fireworks;

class SkinFetchJobTest {
    private final TestServer host = TestServer.get();

    @Test
    void aPrefetchFetchesChecksAndDecodesTheSkin() throws Exception {
        // serveSkin writes this PNG under its hash, so the fetch succeeds; missing uses the hash
        // of a PNG that has not been written.
        FaceSnapshotRef served = TestServer.snapshot(host.serveSkin(TestServer.skinPng(0x336699)));
        FaceSnapshotRef missing = TestServer.snapshot(StandInHost.sha256(TestServer.skinPng(0x112233)));
        FaceSnapshotRef tooLarge = TestServer.snapshot("a".repeat(64));
        FaceSnapshotRef notPng = TestServer.snapshot("b".repeat(64));
        // The file has 1048577 bytes, one past 1024 * 1024, so its fetch fails on length; the 100
        // zero bytes are not a PNG, so decoding throws IllegalArgumentException.
        Files.write(host.served.resolve("texture").resolve(tooLarge.textureRef().hash()), new byte[1024 * 1024 + 1]);
        Files.write(host.served.resolve("texture").resolve(notPng.textureRef().hash()), new byte[100]);
        // All four are requested before any wait; awaitSkin then ticks until each one is no longer
        // LOADING.
        for (FaceSnapshotRef snapshot : List.of(served, missing, tooLarge, notPng)) {
            FaceRuntime.prefetch(snapshot);
        }
        assertAll(
                () -> assertEquals(new SkinFetchStatus(SkinFetchStatus.State.READY, "decoded"), host.awaitSkin(served)),
                () -> assertTrue(FaceRuntime.readyHead(served).isPresent()),
                () -> assertEquals(new SkinFetchStatus(SkinFetchStatus.State.FAILED, "http_404"), host.awaitSkin(missing)),
                () -> assertEquals(new SkinFetchStatus(SkinFetchStatus.State.FAILED, "content_length_exceeded"), host.awaitSkin(tooLarge)),
                () -> assertEquals(new SkinFetchStatus(SkinFetchStatus.State.FAILED, "IllegalArgumentException"), host.awaitSkin(notPng)));

        // A failed texture is fetched again on the next prefetch.
        host.serveSkin(TestServer.skinPng(0x112233));
        // Serving that PNG now creates the file the earlier 404 was for, so prefetching the same
        // snapshot again turns FAILED into READY.
        FaceRuntime.prefetch(missing);
        assertEquals(SkinFetchStatus.State.READY, host.awaitSkin(missing).state());
    }

    @Test
    void aPlayerWhoJoinsWithAFaceRocketHasItsSkinPrefetchedAtTheNextTick() {
        FaceSnapshotRef face = TestServer.snapshot(host.serveSkin(TestServer.skinPng(0x445566)));
        ItemStack rocket = faceRocket(face);
        SkinFetchStatus.State atJoin = host.onServer(() -> {
            // The join and the status read share one server task, so no tick runs between them and
            // the skin is still MISSING at the join.
            host.placeNewPlayer("Bo", host.avaSkin, TestServer.SPAWN, 0, ItemStack.EMPTY, rocket);
            return FaceRuntime.skinStatus(face).state();
        });
        assertEquals(SkinFetchStatus.State.MISSING, atJoin);
        // The prefetcher reads its queue of joined players on tick, so one tick starts the fetch
        // of the rocket in Bo's inventory.
        host.ticks(1);
        assertEquals(SkinFetchStatus.State.READY, host.awaitSkin(face).state());
    }

    @Test
    void aFaceRocketPrefetchesItsSkinOnItsFirstTick() {
        FaceSnapshotRef face = TestServer.snapshot(host.serveSkin(TestServer.skinPng(0x778899)));
        ItemStack rocket = faceRocket(face);
        SkinFetchStatus.State atLaunch = host.onServer(() -> {
            // Spawning the rocket and reading the status in one task shows that nothing is fetched
            // at spawn; the rocket's first tick starts the fetch.
            host.ava.level().addFreshEntity(new FireworkRocketEntity(host.ava.level(), TestServer.SPAWN, rocket));
            return FaceRuntime.skinStatus(face).state();
        });
        assertEquals(SkinFetchStatus.State.MISSING, atLaunch);
        host.ticks(1);
        assertEquals(SkinFetchStatus.State.READY, host.awaitSkin(face).state());
    }

    /** A rocket crafted in an earlier session: its face was never prefetched in this one. */
    private static ItemStack faceRocket(FaceSnapshotRef face) {
        // The rocket is built directly, with one creeper explosion and face index 0 written
        // straight into its data, so no crafting step has prefetched the skin.
        ItemStack rocket = new ItemStack(Items.FIREWORK_ROCKET);
        rocket.set(DataComponents.FIREWORKS, new Fireworks(1, List.of(
                new FireworkExplosion(FireworkExplosion.Shape.CREEPER, IntList.of(0xB3312C), IntList.of(), false, false))));
        FaceDataCodec.writeRocket(rocket, List.of(new RocketFaceRef(0, face)));
        return rocket;
    }
}
