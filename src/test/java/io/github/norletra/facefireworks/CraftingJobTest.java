/*
 * Crafts firework stars and rockets on the shared test server and checks the face data, lore and
 * skin state of the results. A star crafted with a textured head gets a face snapshot and a "Face:
 * <name>" lore line. With no head, or a head without a texture, it stays a vanilla star with no
 * custom data and no lore. A head known only by name leaves the result slot empty until the name
 * is resolved, then fills it. A rocket records each face against the index of the explosion it
 * belongs to.
 */
package io.github.norletra.facefireworks;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import io.github.norletra.facefireworks.data.FaceDataCodec;
import io.github.norletra.facefireworks.data.FaceSnapshotRef;
import io.github.norletra.facefireworks.data.RocketFaceRef;
import io.github.norletra.facefireworks.firework.FaceRuntime;
import io.github.norletra.facefireworks.skin.SkinFetchStatus;
import io.github.norletra.standin.StandInHost;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ResolvableProfile;

class CraftingJobTest {
    /**
     * TestServer.get returns the same instance on every call, so every test here runs against one
     * started server and one player, Ava.
     */
    private final TestServer host = TestServer.get();

    @Test
    void aStarWithOneTexturedHeadCarriesTheFace() {
        // faceStar crafts gunpowder, red dye and a static head whose profile carries the skin
        // hash, so the star's snapshot keeps both the hash and the name Ava.
        ItemStack star = host.faceStar("Ava", host.avaSkin);
        FaceSnapshotRef face = FaceDataCodec.readStar(star).orElseThrow();
        // Any skin state except MISSING passes: crafting only needs to have requested the skin, so
        // the test does not wait for the fetch to finish.
        assertAll(
                () -> assertEquals(host.avaSkin, face.textureRef().hash()),
                () -> assertEquals(Optional.of("Ava"), face.sourceProfileName()),
                () -> assertEquals(List.of("Face: Ava"), TestServer.lore(star)),
                () -> assertNotEquals(SkinFetchStatus.State.MISSING, FaceRuntime.skinStatus(face).state()));
    }

    @Test
    void noHeadOrAHeadWithoutTextureGivesTheVanillaStar() {
        // A static profile with a random id and no texture property: the head is there, but it has
        // no skin to copy.
        ItemStack bare = StandInHost.head(new ResolvableProfile.Static(new GameProfile(UUID.randomUUID(), "Bare")));
        // Both grids must give the plain vanilla star, so the loop checks the grid without a head
        // and the grid with the bare head in the same way.
        List<ItemStack> stars = List.of(
                host.craft(new ItemStack(Items.GUNPOWDER), new ItemStack(Items.RED_DYE)),
                host.craft(new ItemStack(Items.GUNPOWDER), new ItemStack(Items.RED_DYE), bare));
        for (ItemStack star : stars) {
            assertAll(
                    () -> assertTrue(star.is(Items.FIREWORK_STAR)),
                    () -> assertEquals(null, star.get(DataComponents.CUSTOM_DATA)),
                    () -> assertEquals(List.of(), TestServer.lore(star)));
        }
    }

    @Test
    void aNameOnlyHeadHidesTheResultUntilTheResolverAnswers() {
        // A dynamic profile holds only a name, here the lowercase "ava", so the texture is unknown
        // until the name is resolved; the menu is opened on the server thread.
        CraftingMenu known = host.onServer(() -> StandInHost.openCrafting(host.ava,
                new ItemStack(Items.GUNPOWDER), new ItemStack(Items.RED_DYE), StandInHost.head(ResolvableProfile.Dynamic.ofName("ava"))));
        // Right after the menu opens, the result slot is empty while the name is still unresolved.
        assertTrue(host.onServer(() -> known.getResultSlots().getItem(0)).isEmpty());
        // Ten ticks give the resolver time to answer and the menu time to fill its result slot
        // with the face star.
        host.ticks(10);
        ItemStack star = host.onServer(() -> known.getResultSlots().getItem(0));
        assertEquals(host.avaSkin, FaceDataCodec.readStar(star).orElseThrow().textureRef().hash());

        CraftingMenu unknown = host.onServer(() -> StandInHost.openCrafting(host.ava,
                new ItemStack(Items.GUNPOWDER), new ItemStack(Items.RED_DYE), StandInHost.head(ResolvableProfile.Dynamic.ofName("Nobody"))));
        // No player is named Nobody, so the lookup finds nothing and the slot gets a plain star
        // with no face data instead of staying empty.
        host.ticks(10);
        ItemStack vanilla = host.onServer(() -> unknown.getResultSlots().getItem(0));
        assertTrue(vanilla.is(Items.FIREWORK_STAR));
        assertEquals(Optional.empty(), FaceDataCodec.readStar(vanilla));
    }

    @Test
    void aRocketAlignsItsFacesWithItsExplosions() {
        // plain is a star without a face; placed in the grid before the face star, it becomes
        // explosion 0, so the face is stored for explosion 1.
        ItemStack plain = host.craft(new ItemStack(Items.GUNPOWDER), new ItemStack(Items.BLUE_DYE));
        ItemStack rocket = host.rocket(plain, host.faceStar("Ava", host.avaSkin));
        List<RocketFaceRef> faces = FaceDataCodec.readRocket(rocket).orElseThrow();
        assertAll(
                () -> assertEquals(1, faces.size()),
                () -> assertEquals(1, faces.getFirst().explosionIndex()),
                () -> assertEquals(host.avaSkin, faces.getFirst().snapshot().textureRef().hash()),
                () -> assertEquals(List.of("Face: Ava"), TestServer.lore(rocket)));
        // A rocket made only of the plain star stores no custom data at all.
        ItemStack plainRocket = host.rocket(plain);
        assertEquals(null, plainRocket.get(DataComponents.CUSTOM_DATA));
    }
}
