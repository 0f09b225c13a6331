/*
 * Identifies the player that a dynamic player-head profile refers to, by exactly one of a UUID or
 * a trimmed, lowercased name, so it can later be compared with a resolved profile. fromDynamic
 * builds a key only for dynamic profiles and prefers the unresolved name over the partial
 * profile's id. matches then checks a resolved GameProfile against whichever field the key holds.
 */
package io.github.norletra.facefireworks.data;

import com.mojang.authlib.GameProfile;

import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.util.Util;
import net.minecraft.world.item.component.ResolvableProfile;

record PlayerHeadProfileKey(Optional<UUID> id, Optional<String> name) {
	PlayerHeadProfileKey {
		id = Objects.requireNonNull(id, "id");
		name = Objects.requireNonNull(name, "name").map(PlayerHeadProfileKey::normalizeName);
		// Exactly one of the two fields must be set; a key with both or neither throws.
		if (id.isPresent() == name.isPresent()) {
			throw new IllegalArgumentException("Dynamic player profile key must contain exactly one of id or name");
		}
	}

	static Optional<PlayerHeadProfileKey> fromDynamic(ResolvableProfile profile) {
		if (!(profile instanceof ResolvableProfile.Dynamic)) {
			return Optional.empty();
		}
		return fromDynamicIdentity(profile.name(), profile.partialProfile());
	}

	static Optional<PlayerHeadProfileKey> fromDynamicIdentity(Optional<String> unresolvedName, GameProfile partialProfile) {
		Optional<String> dynamicName = Objects.requireNonNull(unresolvedName, "unresolvedName").flatMap(PlayerHeadProfileKey::optionalName);
		if (dynamicName.isPresent()) {
			return Optional.of(new PlayerHeadProfileKey(Optional.empty(), dynamicName));
		}

		GameProfile partial = Objects.requireNonNull(partialProfile, "partialProfile");
		UUID rawId = partial.id();
		// A null or nil UUID carries no identity, so a profile with neither a usable name nor a
		// usable id gives no key.
		if (rawId != null && !Util.NIL_UUID.equals(rawId)) {
			return Optional.of(new PlayerHeadProfileKey(Optional.of(rawId), Optional.empty()));
		}
		return Optional.empty();
	}

	boolean matches(GameProfile resolved) {
		if (resolved == null) {
			return false;
		}
		if (id.isPresent()) {
			return id.orElseThrow().equals(resolved.id());
		}
		// Names are compared after the same trim and lowercase: a key built from " Notch " holds
		// "notch" and matches a resolved "NOTCH", while a null or blank resolved name never
		// matches.
		String resolvedName = optionalName(resolved.name()).orElse(null);
		return resolvedName != null && name.orElseThrow().equals(resolvedName);
	}

	private static Optional<String> optionalName(String value) {
		return value == null || value.isBlank() ? Optional.empty() : Optional.of(normalizeName(value));
	}

	private static String normalizeName(String value) {
		return value.trim().toLowerCase(Locale.ROOT);
	}
}
