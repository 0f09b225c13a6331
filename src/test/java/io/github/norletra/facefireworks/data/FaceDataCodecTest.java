/*
 * Checks the NBT encoding of face data on firework stars and rockets. A star carries one face
 * snapshot under a versioned namespace. A rocket carries a list of faces, each tied to an
 * explosion index, and that list is validated against the number of explosions on the item. Raw
 * compounds are built by hand so that invalid data the encoder would refuse can still be fed to
 * the decoders. Round trips through real ItemStacks check the write and read helpers.
 */
package io.github.norletra.facefireworks.data;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.norletra.facefireworks.skin.SkinTextureRef;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.FireworkExplosion;
import net.minecraft.world.item.component.Fireworks;
import org.junit.jupiter.api.Test;

class FaceDataCodecTest {
    /**
     * Both hashes are 64 lowercase hex characters. B mixes digits and letters, so a case change on
     * it produces an invalid hash.
     */
    private static final String HASH_A = "a".repeat(64);
    private static final String HASH_B = "0123456789abcdef".repeat(4);
    /**
     * Snapshots with no profile id, so equality depends on the texture hash alone.
     */
    private static final FaceSnapshotRef A = snapshot(HASH_A);
    private static final FaceSnapshotRef B = snapshot(HASH_B);

    private static FaceSnapshotRef snapshot(String hash) {
        return new FaceSnapshotRef(new SkinTextureRef(hash), Optional.empty());
    }

    /**
     * Builds a rocket face entry straight from its NBT keys, bypassing encodeRocketNamespace and
     * its checks.
     */
    private static CompoundTag face(int explosionIndex, String hash) {
        CompoundTag face = new CompoundTag();
        face.putString("texture_ref", hash);
        face.putInt("explosion_index", explosionIndex);
        return face;
    }

    /**
     * Wraps entries with the current SCHEMA_VERSION. Tests then overwrite or drop "version" to
     * probe version handling.
     */
    private static CompoundTag rocket(CompoundTag... faces) {
        CompoundTag namespace = new CompoundTag();
        namespace.putInt("version", FaceDataCodec.SCHEMA_VERSION);
        ListTag list = new ListTag();
        for (CompoundTag face : faces) {
            list.add(face);
        }
        namespace.put("faces", list);
        return namespace;
    }

    /**
     * A rocket whose FIREWORKS component holds the given number of identical explosions. The
     * rocket read path takes its explosion count from this component.
     */
    private static ItemStack rocketStack(int explosions) {
        FireworkExplosion explosion = new FireworkExplosion(FireworkExplosion.Shape.SMALL_BALL, IntList.of(0xFF0000), IntList.of(), false, false);
        ItemStack stack = new ItemStack(Items.FIREWORK_ROCKET);
        stack.set(DataComponents.FIREWORKS, new Fireworks(1, Collections.nCopies(explosions, explosion)));
        return stack;
    }

    @Test
    void schemaVersionMismatchOrMissingDecodesEmpty() {
        CompoundTag star = FaceDataCodec.encodeStarNamespace(A);
        CompoundTag starWithoutVersion = new CompoundTag();
        // Copies only the face compound out of an encoded star, so the version key is the sole
        // difference from a valid star.
        starWithoutVersion.put("face", star.getCompound("face").orElseThrow());
        CompoundTag starV2 = star.copy();
        starV2.putInt("version", 2);
        CompoundTag rocketV0 = rocket(face(0, HASH_A));
        rocketV0.putInt("version", 0);
        CompoundTag rocketWithoutVersion = new CompoundTag();
        // Keeps the same faces list and omits the version, isolating the missing-version case.
        rocketWithoutVersion.put("faces", rocketV0.getList("faces").orElseThrow());
        assertAll(
                () -> assertEquals(Optional.of(A), FaceDataCodec.decodeStarNamespace(star)),
                () -> assertTrue(FaceDataCodec.decodeStarNamespace(starV2).isEmpty()),
                () -> assertTrue(FaceDataCodec.decodeStarNamespace(starWithoutVersion).isEmpty()),
                () -> assertTrue(FaceDataCodec.decodeRocketNamespace(rocket(face(0, HASH_A)), 1).isPresent()),
                () -> assertRejected(rocketV0, 1),
                () -> assertRejected(rocketWithoutVersion, 1));
    }

    @Test
    void rocketEncodeRejectsInvalidLists() {
        // Indexes 0..256 make 257 entries, one more than the cap. The maximal list uses indexes
        // 0..255, exactly 256 entries.
        List<RocketFaceRef> tooMany = IntStream.rangeClosed(0, 256).mapToObj(i -> new RocketFaceRef(i, A)).toList();
        List<RocketFaceRef> maximal = IntStream.range(0, 256).mapToObj(i -> new RocketFaceRef(i, A)).toList();
        // Rejected in order: an empty list, too many entries, a duplicate index 2, the descending
        // order 3 then 1, and index 256, which is out of range.
        List<List<RocketFaceRef>> invalid = List.of(List.of(), tooMany, List.of(new RocketFaceRef(2, A), new RocketFaceRef(2, B)),
                List.of(new RocketFaceRef(3, A), new RocketFaceRef(1, B)), List.of(new RocketFaceRef(256, A)));
        for (List<RocketFaceRef> faces : invalid) {
            assertThrows(IllegalArgumentException.class, () -> FaceDataCodec.encodeRocketNamespace(faces), faces::toString);
        }
        // The largest valid list survives encode and decode when the explosion count is 256.
        assertEquals(Optional.of(maximal), FaceDataCodec.decodeRocketNamespace(FaceDataCodec.encodeRocketNamespace(maximal), 256));
    }

    /**
     * A rejected namespace decodes to Optional.empty rather than throwing.
     */
    private static void assertRejected(CompoundTag namespace, int explosionCount) {
        assertEquals(Optional.empty(), FaceDataCodec.decodeRocketNamespace(namespace, explosionCount));
    }

    @Test
    void rocketDecodeRejectsBadIndexesAndEntries() {
        CompoundTag badUuid = face(1, HASH_B);
        badUuid.putString("source_profile_uuid", "not-a-uuid");
        CompoundTag withoutIndex = new CompoundTag();
        withoutIndex.putString("texture_ref", HASH_A);
        assertAll(
                () -> assertEquals(Optional.of(List.of(new RocketFaceRef(0, A), new RocketFaceRef(2, B))),
                        FaceDataCodec.decodeRocketNamespace(rocket(face(0, HASH_A), face(2, HASH_B)), 3)),
                () -> assertRejected(rocket(face(1, HASH_A), face(1, HASH_B)), 3),
                () -> assertRejected(rocket(face(2, HASH_A), face(1, HASH_B)), 3),
                () -> assertRejected(rocket(face(0, HASH_A), face(3, HASH_B)), 3),
                () -> assertRejected(rocket(withoutIndex), 3),
                () -> assertRejected(rocket(face(0, HASH_A), face(1, HASH_A), face(2, HASH_A)), 2),
                () -> assertRejected(rocket(), 3),
                () -> assertRejected(rocket(face(0, HASH_A)), 257),
                // one bad entry (uppercase hash, malformed UUID) rejects the whole list
                () -> assertRejected(rocket(face(0, HASH_A), face(1, HASH_B.toUpperCase())), 3),
                () -> assertRejected(rocket(face(0, HASH_A), badUuid), 3));
    }

    @Test
    void starAndRocketRoundTripThroughItemStack() {
        // A snapshot with both an optional profile UUID and a name, to check that these fields
        // survive the item round trip.
        FaceSnapshotRef full = new FaceSnapshotRef(new SkinTextureRef(HASH_B), Optional.of(UUID.randomUUID()), Optional.of("Steve"));
        ItemStack star = new ItemStack(Items.FIREWORK_STAR);
        FaceDataCodec.writeStar(star, full);
        assertEquals(Optional.of(full), FaceDataCodec.readStar(star));

        List<RocketFaceRef> faces = List.of(new RocketFaceRef(0, full), new RocketFaceRef(2, A));
        ItemStack rocket = rocketStack(3);
        FaceDataCodec.writeRocket(rocket, faces);
        // Writing an empty list after a non-empty one leaves the earlier faces readable, as the
        // next assertion shows.
        FaceDataCodec.writeRocket(rocket, List.of());
        assertEquals(Optional.of(faces), FaceDataCodec.readRocket(rocket));
        // With no FIREWORKS component on the rocket, the written faces read back as empty.
        ItemStack withoutFireworks = new ItemStack(Items.FIREWORK_ROCKET);
        FaceDataCodec.writeRocket(withoutFireworks, faces);
        assertTrue(FaceDataCodec.readRocket(withoutFireworks).isEmpty());
    }

    @Test
    void collectorKeepsExplosionIndexesAndCapsSize() {
        // Each filled slot keeps its position as the explosion index: slots 1 and 3 become indexes
        // 1 and 3, and empty slots are skipped.
        assertEquals(List.of(new RocketFaceRef(1, A), new RocketFaceRef(3, B)),
                RocketFaceCollector.collect(List.of(Optional.empty(), Optional.of(A), Optional.empty(), Optional.of(B))));
        List<Optional<FaceSnapshotRef>> slots = new ArrayList<>(Collections.nCopies(256, Optional.empty()));
        slots.set(255, Optional.of(A));
        assertEquals(List.of(new RocketFaceRef(255, A)), RocketFaceCollector.collect(slots));
        slots.add(Optional.empty());
        // A 257th slot makes collect throw, even though the extra slot is empty.
        assertThrows(IllegalArgumentException.class, () -> RocketFaceCollector.collect(slots));
    }
}
