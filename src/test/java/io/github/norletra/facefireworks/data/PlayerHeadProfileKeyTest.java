/*
 * Checks how a player-head profile key matches game profiles and how resolved profiles are turned
 * into face snapshots. A key holds either a name or an id. Name keys compare trimmed and ignoring
 * case, and id keys compare ids only. validateResolvedProfile yields a snapshot only when the
 * resolved profile matches the key.
 */
package io.github.norletra.facefireworks.data;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import io.github.norletra.standin.StandInHost;

import java.util.Optional;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class PlayerHeadProfileKeyTest {
    private static final String HASH = "0123456789abcdef".repeat(4);

    @Test
    void nameKeyMatchesTrimmedIgnoringCase() {
        // The stored name has surrounding spaces, so a match must trim both sides. The profile
        // side includes a tab.
        PlayerHeadProfileKey key = new PlayerHeadProfileKey(Optional.empty(), Optional.of("  Steve "));
        UUID id = UUID.randomUUID();
        assertAll(
                () -> assertTrue(key.matches(new GameProfile(id, "steve"))),
                () -> assertTrue(key.matches(new GameProfile(id, "  STEVE\t"))),
                () -> assertFalse(key.matches(new GameProfile(id, "Alex"))),
                () -> assertFalse(key.matches(new GameProfile(id, null))),
                () -> assertFalse(key.matches(new GameProfile(id, "   "))),
                () -> assertFalse(key.matches(null)));
    }

    @Test
    void idKeyComparesIds() {
        UUID id = UUID.randomUUID();
        // An id key ignores the profile name entirely. A null profile id never matches.
        PlayerHeadProfileKey key = new PlayerHeadProfileKey(Optional.of(id), Optional.empty());
        assertAll(
                () -> assertTrue(key.matches(new GameProfile(id, "anyone"))),
                () -> assertFalse(key.matches(new GameProfile(UUID.randomUUID(), "anyone"))),
                () -> assertFalse(key.matches(new GameProfile(null, "anyone"))),
                () -> assertFalse(key.matches(null)));
    }

    @Test
    void resolvedProfileOfAnotherPlayerGivesNoSnapshot() {
        PlayerHeadProfileKey steve = new PlayerHeadProfileKey(Optional.empty(), Optional.of("Steve"));
        // Both profiles carry the same skin hash, so any rejection below comes from the key, not
        // the texture.
        GameProfile steveProfile = StandInHost.profileWithSkin("Steve", HASH);
        GameProfile alexProfile = StandInHost.profileWithSkin("Alex", HASH);
        // An id key built from Steve's generated profile id, which Alex's profile does not share.
        PlayerHeadProfileKey steveId = new PlayerHeadProfileKey(Optional.of(steveProfile.id()), Optional.empty());
        assertAll(
                () -> assertEquals(HASH, PlayerHeadProfileResolver.validateResolvedProfile(steve, steveProfile).orElseThrow().textureRef().hash()),
                () -> assertTrue(PlayerHeadProfileResolver.validateResolvedProfile(steve, alexProfile).isEmpty()),
                () -> assertTrue(PlayerHeadProfileResolver.validateResolvedProfile(steveId, steveProfile).isPresent()),
                () -> assertTrue(PlayerHeadProfileResolver.validateResolvedProfile(steveId, alexProfile).isEmpty()));
    }
}
