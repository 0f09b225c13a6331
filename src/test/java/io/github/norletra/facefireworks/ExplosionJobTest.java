/*
 * Launches face rockets at the spawn point and checks what three players at different distances
 * receive when the rockets explode. Each test instance joins Di 45 blocks away and Cy 200 blocks
 * away, next to Ava at spawn. launch clears their received particles, packets and entity events,
 * spawns the rocket and runs the given number of ticks. The tests check the face drawn in dust of
 * the star's colour, the radius within which players receive it, and when the face replaces the
 * vanilla burst and its sound.
 */
package io.github.norletra.facefireworks;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.norletra.facefireworks.data.FaceDataCodec;
import io.github.norletra.facefireworks.firework.FaceExplosionManager;
import io.github.norletra.facefireworks.firework.FaceRuntime;
import io.github.norletra.facefireworks.skin.SkinFetchStatus;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

class ExplosionJobTest {
    private final TestServer host = TestServer.get();
    /**
     * JUnit creates a new instance for each test, so each test joins a new Di and Cy and crafts a
     * new star.
     */
    private final ServerPlayer midRange = host.join("Di", host.avaSkin, new Vec3(45.5D, 64.0D, 0.5D), 0);
    private final ServerPlayer farAway = host.join("Cy", host.avaSkin, new Vec3(200.0D, 64.0D, 0.5D), 0);
    private final ItemStack faceStar = host.faceStar("Ava", host.avaSkin);

    @Test
    void readyFacesAreDrawnAsLineArtWithTheirStarColoursForNearbyPlayers() {
        ItemStack rocket = host.rocket(faceStar);
        // The skin is fetched to READY before launch, so the explosion can draw the face; 50 ticks
        // give the rocket time to rise and explode.
        assertEquals(SkinFetchStatus.State.READY, host.awaitSkin(FaceDataCodec.readStar(faceStar).orElseThrow()).state());
        launch(rocket, 50);
        // The line art is made of dust particles, so these are picked out of everything Ava
        // received.
        List<DustParticleOptions> dust = host.ava.received().particles().stream()
                .filter(sent -> sent.particle() instanceof DustParticleOptions)
                .map(sent -> (DustParticleOptions) sent.particle())
                .toList();
        // The averages allow 0.5 and 1.0 of slack: the particles spread around the face's centre,
        // about two blocks above the explosion point (74.5 + 2 = 76.5).
        assertAll(
                () -> assertEquals(new FaceExplosionManager.ExplosionResult(1, 1, 1, true), FaceRuntime.lastExplosion()),
                () -> assertTrue(dust.size() > 1000),
                () -> assertTrue(dust.stream().anyMatch(particle -> particle.color() == Items.RED_DYE.fireworkColor())),
                // Over the explosion, which the rocket reached at (0.5, 74.5, 0.5), and above it.
                () -> assertEquals(0.5D, host.ava.received().particles().stream().mapToDouble(sent -> sent.x()).average().orElseThrow(), 0.5D),
                () -> assertEquals(76.5D, host.ava.received().particles().stream().mapToDouble(sent -> sent.y()).average().orElseThrow(), 1.0D),
                // Within the 64-block recipient radius but past the game's default 32-block limiter.
                () -> assertEquals(host.ava.received().particles().size(), midRange.received().particles().size()),
                () -> assertEquals(List.of(), farAway.received().particles()));
    }

    @Test
    void theVanillaBurstIsHiddenOnlyWhenEveryExplosionHasAFace() {
        // Waiting for the skin here means this test does not rely on an earlier test having
        // fetched it.
        host.awaitSkin(FaceDataCodec.readStar(faceStar).orElseThrow());
        // With its one explosion carrying a face, no explosion entity event is sent; the server
        // sends the blast sound itself, the far variant to Cy at 200 blocks.
        launch(host.rocket(faceStar), 25);
        assertAll(
                () -> assertEquals(List.of(), host.ava.received().entityEvents()),
                () -> assertEquals(List.of(SoundEvents.FIREWORK_ROCKET_BLAST), sounds(host.ava)),
                () -> assertEquals(List.of(SoundEvents.FIREWORK_ROCKET_BLAST_FAR), sounds(farAway)));

        ItemStack plainStar = host.craft(new ItemStack(Items.GUNPOWDER), new ItemStack(Items.BLUE_DYE));
        // With one plain explosion beside the face, the explosion event is still sent so clients
        // draw the vanilla burst, and the server sends no separate sound packet.
        launch(host.rocket(plainStar, faceStar), 25);
        assertAll(
                () -> assertEquals(List.of(FireworkRocketEntity.EXPLOSION_EVENT),
                        host.ava.received().entityEvents().stream().map(event -> event.eventId()).toList()),
                () -> assertEquals(List.of(), sounds(host.ava)));
    }

    private void launch(ItemStack rocket, int ticks) {
        host.onServer(() -> {
            for (ServerPlayer player : List.of(host.ava, midRange, farAway)) {
                // Clearing the buffers inside the server task means each assertion sees only what
                // this launch sent.
                player.received().particles().clear();
                player.received().packets().clear();
                player.received().entityEvents().clear();
            }
            // The rocket is spawned at SPAWN in Ava's level, so it explodes above Ava.
            host.ava.level().addFreshEntity(new FireworkRocketEntity(host.ava.level(), TestServer.SPAWN, rocket));
            return null;
        });
        host.ticks(ticks);
    }

    private static List<SoundEvent> sounds(ServerPlayer player) {
        // Casts every received packet to a sound packet; any other packet in the buffer would make
        // the cast throw.
        return player.received().packets().stream()
                .map(packet -> ((ClientboundSoundPacket) packet).sound().value())
                .toList();
    }
}
