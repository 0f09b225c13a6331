/*
 * Checks how ModrinthUpdateSource.parseLatestRelease turns a JSON array of version objects into at
 * most one update candidate, for installed version 1.0.0 and game version MC. The helpers build
 * the JSON by string concatenation. file gives one file object, and version gives a version object
 * that leaves out files when it is null. release gives a fully valid release with one file.
 * Entries that do not qualify are skipped quietly, while a qualifying entry with bad metadata, or
 * input that is not a JSON array, raises IOException.
 */
package io.github.norletra.facefireworks.updater;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class ModrinthUpdateSourceTest {
    /**
     * 128 hex characters, the length of a hex SHA-512 digest. The bad-metadata test cuts two
     * characters off to make an invalid hash.
     */
    private static final String SHA = "ab".repeat(64);
    private static final String MC = "26.1";
    /**
     * Fabric sits among other loaders here, and such entries qualify. A list holding only forge is
     * skipped below.
     */
    private static final String FABRIC = "[\"quilt\",\"fabric\"]";
    /**
     * The list contains MC, so these entries match the game version. A list holding only 1.21 is
     * skipped below.
     */
    private static final String GAMES = "[\"1.21\",\"26.1\"]";

    private static String file(String name, String extra) {
        return "{\"filename\":\"" + name + "\",\"url\":\"https://cdn.modrinth.com/" + name + "\",\"size\":100,"
                + "\"hashes\":{\"sha512\":\"" + SHA + "\"}" + extra + "}";
    }

    private static String version(String id, String number, String type, String loaders, String games, String files) {
        return "{\"id\":\"" + id + "\",\"version_number\":\"" + number + "\",\"version_type\":\"" + type
                + "\",\"loaders\":" + loaders + ",\"game_versions\":" + games + (files == null ? "" : ",\"files\":" + files) + "}";
    }

    private static String release(String id, String number) {
        return version(id, number, "release", FABRIC, GAMES, "[" + file(id + ".jar", "") + "]");
    }

    /**
     * Joins the entries into one JSON array and parses it for project proj at installed version
     * 1.0.0.
     */
    private static Optional<UpdateCandidate> parse(String... versions) throws IOException {
        return ModrinthUpdateSource.parseLatestRelease("[" + String.join(",", versions) + "]", "proj", "1.0.0", MC);
    }

    @Test
    void picksHighestQualifyingRelease() throws IOException {
        // The two 2.0.0 entries show that a tie keeps the earlier entry. The bare 42 shows that an
        // element that is not an object is skipped without failing.
        UpdateCandidate best = parse(
                release("v150", "1.5.0"),
                release("v200", "2.0.0"),
                release("v200b", "2.0.0"),
                "42",
                release("v180", "1.8.0")).orElseThrow();
        assertAll(
                () -> assertEquals("2.0.0", best.version()),
                () -> assertEquals("v200", best.versionId()),
                () -> assertEquals("v200.jar", best.fileName()),
                () -> assertEquals(URI.create("https://modrinth.com/project/proj/version/v200"), best.releasePage()));
    }

    @Test
    void skipsNonQualifyingEntriesEvenWithBrokenMetadata() throws IOException {
        // Every entry but the last has missing or empty files, yet none of them throws. So files
        // are checked only once an entry has qualified by type, loader, game version and a higher
        // stable number.
        assertEquals("1.5.0", parse(
                version("beta", "3.0.0", "beta", FABRIC, GAMES, null),
                version("forge", "3.0.0", "release", "[\"forge\"]", GAMES, null),
                version("old-mc", "3.0.0", "release", FABRIC, "[\"1.21\"]", null),
                version("older", "0.9.0", "release", FABRIC, GAMES, null),
                version("equal", "1.0.0", "release", FABRIC, GAMES, "[]"),
                version("pre", "3.0.0-rc.1", "release", FABRIC, GAMES, null),
                version("junk", "latest", "release", FABRIC, GAMES, null),
                release("v150", "1.5.0")).orElseThrow().version());
        assertTrue(parse(version("older", "0.9.0", "release", FABRIC, GAMES, null)).isEmpty());
        // An empty array gives no candidate, not an error.
        assertTrue(parse().isEmpty());
    }

    @Test
    void qualifyingReleaseWithBadMetadataThrows() {
        String good = file("a.jar", "");
        // In order, the bad cases are: no files field, no files, a non-object file, a plain-http
        // URL, a 126-character hash and a missing size.
        List<String> badFiles = Arrays.asList(null, "[]", "[1]", "[" + good.replace("https:", "http:") + "]",
                "[" + good.replace(SHA, SHA.substring(2)) + "]", "[" + good.replace("\"size\":100,", "") + "]");
        for (String files : badFiles) {
            assertThrows(IOException.class, () -> parse(version("v2", "2.0.0", "release", FABRIC, GAMES, files)), files);
        }
        // An empty version id also counts as bad metadata.
        assertThrows(IOException.class, () -> parse(version("", "2.0.0", "release", FABRIC, GAMES, "[" + good + "]")));
        // the bad release fails the lookup even when a good one precedes it
        assertThrows(IOException.class, () -> parse(release("v150", "1.5.0"), version("v2", "2.0.0", "release", FABRIC, GAMES, "[]")));
    }

    @Test
    void prefersPrimaryFileOtherwiseFirst() throws IOException {
        // The file marked primary wins even when it comes last.
        String primaryLast = "[" + file("sources.jar", ",\"primary\":false") + "," + file("main.jar", ",\"primary\":true") + "]";
        // With no primary flag, the first file object is taken, and the leading 7 is passed over
        // as not an object.
        String noPrimary = "[7," + file("first.jar", "") + "," + file("second.jar", "") + "]";
        assertEquals("main.jar", parse(version("v2", "2.0.0", "release", FABRIC, GAMES, primaryLast)).orElseThrow().fileName());
        assertEquals("first.jar", parse(version("v2", "2.0.0", "release", FABRIC, GAMES, noPrimary)).orElseThrow().fileName());
    }

    @Test
    void nonArrayOrInvalidJsonThrows() {
        // A JSON object, a JSON string and truncated JSON each fail with IOException instead of
        // giving an empty result.
        assertAll(
                () -> assertThrows(IOException.class, () -> ModrinthUpdateSource.parseLatestRelease("{}", "proj", "1.0.0", MC)),
                () -> assertThrows(IOException.class, () -> ModrinthUpdateSource.parseLatestRelease("\"x\"", "proj", "1.0.0", MC)),
                () -> assertThrows(IOException.class, () -> ModrinthUpdateSource.parseLatestRelease("[{\"id\":", "proj", "1.0.0", MC)));
    }
}
