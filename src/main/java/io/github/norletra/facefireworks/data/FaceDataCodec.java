/*
 * Stores face snapshot references in an item's custom data under a versioned namespace and reads
 * them back. A firework star carries one face, and a rocket carries a list of faces, each tied to
 * one explosion of its fireworks component. The writers encode through encodeStarNamespace or
 * encodeRocketNamespace and throw on bad rocket input. The readers go through the matching decode
 * methods and return empty for missing, wrongly versioned or malformed data, never a partial
 * result. Both shapes share encodeSnapshot and decodeSnapshot for the tag of each face.
 */
package io.github.norletra.facefireworks.data;

import io.github.norletra.facefireworks.skin.SkinTextureRef;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.Fireworks;

public final class FaceDataCodec {
	/**
	 * Written into every namespace; decoders reject any namespace whose version differs, including
	 * one with no version key, which reads as -1.
	 */
	public static final int SCHEMA_VERSION = 1;
	public static final String ROOT_KEY = "face_fireworks";

	private static final String VERSION_KEY = "version";
	private static final String FACE_KEY = "face";
	private static final String FACES_KEY = "faces";
	private static final String EXPLOSION_INDEX_KEY = "explosion_index";
	private static final String TEXTURE_REF_KEY = "texture_ref";
	private static final String SOURCE_PROFILE_UUID_KEY = "source_profile_uuid";
	private static final String SOURCE_PROFILE_NAME_KEY = "source_profile_name";

	private FaceDataCodec() {
	}

	public static void writeStar(ItemStack stack, FaceSnapshotRef snapshot) {
		// Puts the namespace under ROOT_KEY of the custom data component, replacing any earlier
		// face namespace while other keys in the tag are kept.
		CustomData.update(DataComponents.CUSTOM_DATA, stack, root -> root.put(ROOT_KEY, encodeStarNamespace(snapshot)));
	}

	public static Optional<FaceSnapshotRef> readStar(ItemStack stack) {
		CompoundTag root = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
		return root.getCompound(ROOT_KEY).flatMap(FaceDataCodec::decodeStarNamespace);
	}

	public static void writeRocket(ItemStack stack, List<RocketFaceRef> faces) {
		// An empty list returns before the stack is touched, so the empty-list exception in
		// encodeRocketNamespace is not reached from here.
		if (faces.isEmpty()) {
			return;
		}
		CustomData.update(DataComponents.CUSTOM_DATA, stack, root -> root.put(ROOT_KEY, encodeRocketNamespace(faces)));
	}

	public static Optional<List<RocketFaceRef>> readRocket(ItemStack stack) {
		Fireworks fireworks = stack.get(DataComponents.FIREWORKS);
		// Without a fireworks component there is no explosion count to check face indexes against,
		// so nothing is read.
		if (fireworks == null) {
			return Optional.empty();
		}

		CompoundTag root = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
		return root.getCompound(ROOT_KEY).flatMap(namespace -> decodeRocketNamespace(namespace, fireworks.explosions().size()));
	}

	static CompoundTag encodeStarNamespace(FaceSnapshotRef snapshot) {
		CompoundTag namespace = new CompoundTag();
		namespace.putInt(VERSION_KEY, SCHEMA_VERSION);
		namespace.put(FACE_KEY, encodeSnapshot(snapshot));
		return namespace;
	}

	static Optional<FaceSnapshotRef> decodeStarNamespace(CompoundTag namespace) {
		if (namespace.getIntOr(VERSION_KEY, -1) != SCHEMA_VERSION) {
			return Optional.empty();
		}
		return namespace.getCompound(FACE_KEY).flatMap(FaceDataCodec::decodeSnapshot);
	}

	static CompoundTag encodeRocketNamespace(List<RocketFaceRef> faces) {
		if (faces.isEmpty() || faces.size() > RocketFaceCollector.MAX_EXPLOSIONS) {
			throw new IllegalArgumentException("Rocket faces must contain 1..256 entries");
		}

		CompoundTag namespace = new CompoundTag();
		namespace.putInt(VERSION_KEY, SCHEMA_VERSION);

		ListTag faceList = new ListTag();
		int previousIndex = -1;
		for (RocketFaceRef faceRef : faces) {
			// Indexes must rise strictly and stay below the collector's limit: [0, 2, 5] passes,
			// while [2, 2] throws on the second entry because 2 is not above the previous 2.
			// Starting previousIndex at -1 lets index 0 come first.
			if (faceRef.explosionIndex() <= previousIndex || faceRef.explosionIndex() >= RocketFaceCollector.MAX_EXPLOSIONS) {
				throw new IllegalArgumentException("Rocket face explosion indexes must be unique, increasing, and below 256");
			}
			CompoundTag face = encodeSnapshot(faceRef.snapshot());
			face.putInt(EXPLOSION_INDEX_KEY, faceRef.explosionIndex());
			faceList.add(face);
			previousIndex = faceRef.explosionIndex();
		}
		namespace.put(FACES_KEY, faceList);
		return namespace;
	}

	static Optional<List<RocketFaceRef>> decodeRocketNamespace(CompoundTag namespace, int explosionCount) {
		// An explosion count outside 0..MAX_EXPLOSIONS also yields empty, whatever the stored
		// faces are.
		if (namespace.getIntOr(VERSION_KEY, -1) != SCHEMA_VERSION || explosionCount < 0 || explosionCount > RocketFaceCollector.MAX_EXPLOSIONS) {
			return Optional.empty();
		}
		ListTag faces = namespace.getList(FACES_KEY).orElse(null);
		// More faces than explosions cannot all have distinct indexes below explosionCount, so
		// such a list is rejected before the loop.
		if (faces == null || faces.isEmpty() || faces.size() > explosionCount) {
			return Optional.empty();
		}

		List<RocketFaceRef> decoded = new ArrayList<>(faces.size());
		int previousIndex = -1;
		for (int index = 0; index < faces.size(); index++) {
			CompoundTag face = faces.getCompound(index).orElse(null);
			if (face == null) {
				return Optional.empty();
			}
			int explosionIndex = face.getIntOr(EXPLOSION_INDEX_KEY, -1);
			// Each index must be above the last one and below the explosion count. With 3
			// explosions, indexes 0 and 2 decode, but a stored 3 rejects the whole list. A missing
			// index reads as -1 and fails the same check.
			if (explosionIndex <= previousIndex || explosionIndex >= explosionCount) {
				return Optional.empty();
			}
			FaceSnapshotRef snapshot = decodeSnapshot(face).orElse(null);
			if (snapshot == null) {
				return Optional.empty();
			}
			decoded.add(new RocketFaceRef(explosionIndex, snapshot));
			previousIndex = explosionIndex;
		}
		// Any bad entry returns empty for the whole rocket, so callers get every face or none.
		return Optional.of(List.copyOf(decoded));
	}

	private static CompoundTag encodeSnapshot(FaceSnapshotRef snapshot) {
		CompoundTag face = new CompoundTag();
		face.putString(TEXTURE_REF_KEY, snapshot.textureRef().hash());
		// The source id and name are written only when present, and decodeSnapshot treats absent
		// keys as empty.
		snapshot.sourceProfileUuid().ifPresent(uuid -> face.putString(SOURCE_PROFILE_UUID_KEY, uuid.toString()));
		snapshot.sourceProfileName().ifPresent(name -> face.putString(SOURCE_PROFILE_NAME_KEY, name));
		return face;
	}

	private static Optional<FaceSnapshotRef> decodeSnapshot(CompoundTag face) {
		SkinTextureRef textureRef = face.getString(TEXTURE_REF_KEY).flatMap(SkinTextureRef::parseHash).orElse(null);
		if (textureRef == null) {
			return Optional.empty();
		}

		Optional<UUID> sourceUuid = Optional.empty();
		// A UUID string that UUID.fromString cannot parse drops the whole face, not only its
		// source id.
		Optional<String> sourceValue = face.getString(SOURCE_PROFILE_UUID_KEY);
		if (sourceValue.isPresent()) {
			try {
				sourceUuid = Optional.of(UUID.fromString(sourceValue.get()));
			} catch (IllegalArgumentException exception) {
				return Optional.empty();
			}
		}

		// The record constructor throws IllegalArgumentException for a name that is too long or
		// holds control characters, and that face then fails to decode.
		try {
			return Optional.of(new FaceSnapshotRef(textureRef, sourceUuid, face.getString(SOURCE_PROFILE_NAME_KEY)));
		} catch (IllegalArgumentException exception) {
			return Optional.empty();
		}
	}
}
