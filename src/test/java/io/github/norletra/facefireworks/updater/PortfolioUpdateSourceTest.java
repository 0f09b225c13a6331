/*
 * Checks how PortfolioUpdateSource.parseLatestRelease reads a manifest object for installed
 * version 1.0.0 and game version MC, and picks the highest newer compatible release. The header
 * fields must match exactly, or the whole manifest is rejected with IOException. Entries that fail
 * compatibility or are not newer stable versions are skipped even when their other fields are
 * missing. A qualifying entry with a bad field fails the lookup.
 */
package io.github.norletra.facefireworks.updater;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class PortfolioUpdateSourceTest {
    /**
     * Uppercase hex of SHA-512 length (128 characters) is accepted. Dropping one character gives
     * the 127-character hash that must fail.
     */
    private static final String SHA = "CD".repeat(64);
    private static final String MC = "26.1";
    /**
     * Changing any of these three fields, or leaving out schemaVersion, makes the manifest
     * invalid.
     */
    private static final String HEAD = "\"schemaVersion\":1,\"productId\":\"face-fireworks\",\"channel\":\"stable\"";

    /**
     * A fully valid release whose id, file name, download URL and page are all derived from the
     * version, so for 2.0.0 the id is id-2.0.0.
     */
    private static String release(String version, String extra) {
        return "{\"version\":\"" + version + "\",\"versionId\":\"id-" + version + "\",\"fileName\":\"ff-" + version + ".jar\","
                + "\"downloadUrl\":\"https://updates.example/ff-" + version + ".jar\",\"fileSize\":10,\"sha512\":\"" + SHA + "\","
                + "\"releasePage\":\"https://updates.example/" + version + "\"" + extra + "}";
    }

    /**
     * An entry holding only a version, used to prove that non-qualifying entries are never
     * validated.
     */
    private static String broken(String version, String extra) {
        return "{\"version\":\"" + version + "\"" + extra + "}";
    }

    private static Optional<UpdateCandidate> parse(String json) throws IOException {
        return PortfolioUpdateSource.parseLatestRelease(json, "1.0.0", MC);
    }

    private static Optional<UpdateCandidate> releases(String... entries) throws IOException {
        return parse("{" + HEAD + ",\"releases\":[" + String.join(",", entries) + "]}");
    }

    @Test
    void rejectsForeignOrMalformedManifests() throws IOException {
        String releases = ",\"releases\":[" + release("2.0.0", "") + "]";
        assertEquals("2.0.0", parse("{" + HEAD + releases + "}").orElseThrow().version());
        // Unlike the Modrinth list, a non-object entry such as the string 1.5.0 here fails the
        // whole manifest instead of being skipped.
        List<String> invalid = List.of("{" + HEAD.replace(":1,", ":2,") + releases + "}",
                "{" + HEAD.replace("\"schemaVersion\":1,", "") + releases + "}",
                "{" + HEAD.replace("\"face-fireworks\"", "\"other\"") + releases + "}",
                "{" + HEAD.replace("stable", "beta") + releases + "}",
                "{" + HEAD + "}", "{" + HEAD + ",\"releases\":{}}",
                "{" + HEAD + ",\"releases\":[" + release("2.0.0", "") + ",\"1.5.0\"]}",
                "[]", "{\"schemaVersion\":");
        for (String json : invalid) {
            assertThrows(IOException.class, () -> parse(json), json);
        }
    }

    @Test
    void compatibilityAbsentOrNullMeansCompatibleButPartialDoesNot() throws IOException {
        // An absent or null compatibility means the release is compatible.
        assertTrue(releases(release("2.0.0", "")).isPresent());
        assertTrue(releases(release("2.0.0", ",\"compatibility\":null")).isPresent());
        assertTrue(releases(release("2.0.0", ",\"compatibility\":{\"minecraft\":[\"1.21\",\"26.1\"],\"loaders\":[\"quilt\",\"fabric\"]}")).isPresent());
        // A partial or mismatched compatibility object is not an error, only a skip, so each of
        // these gives an empty result.
        for (String compatibility : List.of("{}", "{\"minecraft\":[\"26.1\"]}", "{\"loaders\":[\"fabric\"]}",
                "{\"minecraft\":[\"1.21\"],\"loaders\":[\"fabric\"]}", "{\"minecraft\":[\"26.1\"],\"loaders\":[\"forge\"]}")) {
            assertTrue(releases(release("2.0.0", ",\"compatibility\":" + compatibility)).isEmpty(), compatibility);
        }
    }

    @Test
    void picksHighestNewerCompatibleRelease() throws IOException {
        String incompatible = ",\"compatibility\":{\"minecraft\":[\"1.21\"],\"loaders\":[\"fabric\"]}";
        // The incompatible 3.0.0, the older 0.5.0, the equal 1.0.0 and the pre-release
        // 2.1.0-beta.1 are all skipped despite their missing fields, which leaves 2.0.0 as the
        // highest.
        UpdateCandidate best = releases(
                release("1.5.0", ""),
                broken("3.0.0", incompatible),
                release("2.0.0", ""),
                broken("0.5.0", ""),
                broken("1.0.0", ""),
                broken("2.1.0-beta.1", ""),
                release("1.8.0", "")).orElseThrow();
        assertAll(
                () -> assertEquals("2.0.0", best.version()),
                () -> assertEquals("id-2.0.0", best.versionId()),
                () -> assertEquals(URI.create("https://updates.example/ff-2.0.0.jar"), best.downloadUri()),
                () -> assertEquals(URI.create("https://updates.example/2.0.0"), best.releasePage()));
        assertTrue(releases(broken("0.5.0", "")).isEmpty());
    }

    @Test
    void qualifyingReleaseWithBadMetadataThrows() {
        String good = release("2.0.0", "");
        // In order, the bad cases are: only a version, no fileSize, a plain-http download, a
        // plain-http release page, a 127-character hash and a blank versionId.
        List<String> bad = List.of(broken("2.0.0", ""), good.replace("\"fileSize\":10,", ""),
                good.replace("https://updates.example/ff", "http://updates.example/ff"),
                good.replace("https://updates.example/2.0.0", "http://updates.example/2.0.0"),
                good.replace(SHA, SHA.substring(1)), good.replace("\"id-2.0.0\"", "\" \""));
        for (String release : bad) {
            assertThrows(IOException.class, () -> releases(release), release);
        }
        // A bad later release fails the lookup even after a valid earlier one.
        assertThrows(IOException.class, () -> releases(release("1.5.0", ""), good.replace(SHA, "x")));
    }
}
