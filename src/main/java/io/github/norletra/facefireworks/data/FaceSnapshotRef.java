/*
 * Holds one captured face: a skin texture reference, plus an optional source profile id and name.
 * The canonical constructor rejects nulls and normalizes the name. A name that cannot be
 * normalized throws IllegalArgumentException, which FaceDataCodec catches when decoding.
 */
package io.github.norletra.facefireworks.data;

import io.github.norletra.facefireworks.skin.SkinTextureRef;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

public record FaceSnapshotRef(SkinTextureRef textureRef, Optional<UUID> sourceProfileUuid, Optional<String> sourceProfileName) {
	private static final int MAX_PROFILE_NAME_LENGTH = 64;

	public FaceSnapshotRef {
		Objects.requireNonNull(textureRef, "textureRef");
		sourceProfileUuid = Objects.requireNonNull(sourceProfileUuid, "sourceProfileUuid");
		sourceProfileName = normalizeProfileName(Objects.requireNonNull(sourceProfileName, "sourceProfileName"));
	}

	public FaceSnapshotRef(SkinTextureRef textureRef, Optional<UUID> sourceProfileUuid) {
		this(textureRef, sourceProfileUuid, Optional.empty());
	}

	private static Optional<String> normalizeProfileName(Optional<String> value) {
		if (value.isEmpty()) {
			return Optional.empty();
		}
		// The name is trimmed before it is checked: "  Steve " is kept as "Steve", and "   "
		// becomes empty rather than failing.
		String name = value.orElseThrow().trim();
		if (name.isEmpty()) {
			return Optional.empty();
		}
		if (name.length() > MAX_PROFILE_NAME_LENGTH || name.codePoints().anyMatch(Character::isISOControl)) {
			throw new IllegalArgumentException("Invalid source profile name");
		}
		return Optional.of(name);
	}
}
