/*
 * Queries the Modrinth versions API for the project, filtered to Fabric and the running game
 * version, and turns the newest matching stable release into an UpdateCandidate. findLatestRelease
 * builds the URI with versionsUri, sends one GET, caps the body at 1 MiB and passes the text to
 * parseLatestRelease. Parsing checks each entry again, keeps those newer than the current version,
 * and picks the highest with UpdateVersionPolicy; candidate then chooses a file and maps its
 * fields. A non-200 status, an oversize body, invalid JSON, a non-array root and incomplete
 * release data all end as IOException.
 */
package io.github.norletra.facefireworks.updater;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.github.norletra.facefireworks.FaceFireworks;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Optional;

public final class ModrinthUpdateSource {
    /**
     * The base URL can be replaced by a system property named from the mod id plus .modrinth_api;
     * it needs a trailing slash, because URI.resolve otherwise drops the last path segment.
     */
    private static final URI API_BASE = URI.create(System.getProperty(FaceFireworks.MOD_ID + ".modrinth_api", "https://api.modrinth.com/v2/"));
    /**
     * Limit on the response body, 1 MiB.
     */
    private static final int MAX_RESPONSE_BYTES = 1024 * 1024;
    /**
     * Whole-request timeout, separate from the 5-second connect timeout set below.
     */
    private static final Duration REQUEST_TIMEOUT = Duration.ofSeconds(10);

    private final HttpClient httpClient;
    private final String userAgent;

    public ModrinthUpdateSource(String currentVersion) {
        // The User-Agent carries the current mod version.
        this(
                HttpClient.newBuilder()
                        .connectTimeout(Duration.ofSeconds(5))
                        .followRedirects(HttpClient.Redirect.NORMAL)
                        .build(),
                "ExampleAuthor/Face-Fireworks/" + currentVersion + " (Modrinth updater)"
        );
    }

    /**
     * Package-private so another client and agent string can be supplied.
     */
    ModrinthUpdateSource(HttpClient httpClient, String userAgent) {
        this.httpClient = httpClient;
        this.userAgent = userAgent;
    }

    public Optional<UpdateCandidate> findLatestRelease(
            String projectId,
            String currentVersion,
            String minecraftVersion
    ) throws IOException, InterruptedException {
        URI uri = versionsUri(projectId, minecraftVersion);
        HttpRequest request = HttpRequest.newBuilder(uri)
                .timeout(REQUEST_TIMEOUT)
                .header("Accept", "application/json")
                .header("User-Agent", userAgent)
                .GET()
                .build();
        HttpResponse<InputStream> response =
                httpClient.send(request, HttpResponse.BodyHandlers.ofInputStream());
        // try-with-resources closes the body stream on every path, including the status error.
        try (InputStream body = response.body()) {
            if (response.statusCode() != 200) {
                throw new IOException("Modrinth returned HTTP " + response.statusCode());
            }
            // Reading MAX_RESPONSE_BYTES + 1 bytes detects an oversize body without reading all of
            // it: 1048576 bytes pass, 1048577 are rejected.
            byte[] bytes = body.readNBytes(MAX_RESPONSE_BYTES + 1);
            if (bytes.length > MAX_RESPONSE_BYTES) {
                throw new IOException("Modrinth response exceeded " + MAX_RESPONSE_BYTES + " bytes");
            }
            return parseLatestRelease(
                    new String(bytes, StandardCharsets.UTF_8),
                    projectId,
                    currentVersion,
                    minecraftVersion
            );
        }
    }

    /**
     * Takes the raw text, so parsing can run without a network call.
     */
    static Optional<UpdateCandidate> parseLatestRelease(
            String json,
            String projectId,
            String currentVersion,
            String minecraftVersion
    ) throws IOException {
        JsonElement root;
        try {
            root = JsonParser.parseString(json);
        } catch (RuntimeException exception) {
            throw new IOException("Invalid Modrinth JSON", exception);
        }
        if (!root.isJsonArray()) {
            throw new IOException("Modrinth versions response was not an array");
        }
        UpdateCandidate best = null;
        for (JsonElement element : root.getAsJsonArray()) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject version = element.getAsJsonObject();
            // The filters sent in the query are checked again here; an entry without loaders or
            // game_versions arrays counts as no match.
            if (!"release".equals(string(version, "version_type"))
                    || !contains(version.getAsJsonArray("loaders"), "fabric")
                    || !contains(version.getAsJsonArray("game_versions"), minecraftVersion)) {
                continue;
            }
            String versionNumber = string(version, "version_number");
            // Prerelease or unparsable version numbers, and ones not above the current version,
            // are skipped.
            if (!UpdateVersionPolicy.isNewerStableVersion(currentVersion, versionNumber)) {
                continue;
            }
            UpdateCandidate candidate = candidate(projectId, version, versionNumber);
            // Keeps the higher of two candidates: seeing 1.3.0 and then 1.2.5, 1.2.5 is not newer
            // so 1.3.0 stays. An equal version keeps the first one.
            if (best == null
                    || UpdateVersionPolicy.isNewerStableVersion(
                            best.version(),
                            candidate.version()
                    )) {
                best = candidate;
            }
        }
        // Empty when no entry passes the filters.
        return Optional.ofNullable(best);
    }

    /**
     * A matching release with a blank id or no files throws instead of being skipped, so one bad
     * entry fails the whole parse.
     */
    private static UpdateCandidate candidate(
            String projectId,
            JsonObject version,
            String versionNumber
    ) throws IOException {
        String versionId = string(version, "id");
        JsonArray files;
        try {
            files = version.getAsJsonArray("files");
        } catch (RuntimeException exception) {
            throw new IOException("Modrinth release files metadata was invalid", exception);
        }
        if (versionId.isBlank() || files == null || files.isEmpty()) {
            throw new IOException("Modrinth release metadata was incomplete for version " + versionNumber);
        }
        JsonObject selected = null;
        // Takes the first file marked primary, otherwise the first object entry; for files [a,
        // b(primary)], a is held first and then b replaces it.
        for (JsonElement file : files) {
            if (!file.isJsonObject()) {
                continue;
            }
            JsonObject object = file.getAsJsonObject();
            if (object.has("primary") && object.get("primary").getAsBoolean()) {
                selected = object;
                break;
            }
            if (selected == null) {
                selected = object;
            }
        }
        if (selected == null) {
            throw new IOException("Modrinth release had no usable file metadata for version " + versionNumber);
        }
        try {
            // Missing or wrong-typed fields throw RuntimeExceptions here, as do UpdateCandidate's
            // constructor checks, and all are rewrapped as IOException.
            JsonObject hashes = selected.getAsJsonObject("hashes");
            return new UpdateCandidate(
                    versionNumber,
                    versionId,
                    string(selected, "filename"),
                    URI.create(string(selected, "url")),
                    selected.get("size").getAsLong(),
                    string(hashes, "sha512"),
                    URI.create(
                            "https://modrinth.com/project/"
                                    + projectId
                                    + "/version/"
                                    + versionId
                    )
            );
        } catch (RuntimeException exception) {
            throw new IOException("Modrinth release metadata was invalid for version " + versionNumber, exception);
        }
    }

    private static URI versionsUri(String projectId, String minecraftVersion) {
        // Both filters are JSON arrays sent as encoded query values; ["fabric"] becomes
        // %5B%22fabric%22%5D.
        String loaders = URLEncoder.encode("[\"fabric\"]", StandardCharsets.UTF_8);
        String gameVersions = URLEncoder.encode(
                "[\"" + minecraftVersion + "\"]",
                StandardCharsets.UTF_8
        );
        return API_BASE.resolve(
                "project/" + projectId + "/version"
                        + "?loaders=" + loaders
                        + "&game_versions=" + gameVersions
        );
    }

    /**
     * A null array means the field was absent; only primitive elements are compared, as strings.
     */
    private static boolean contains(JsonArray array, String expected) {
        if (array == null) {
            return false;
        }
        for (JsonElement element : array) {
            if (element.isJsonPrimitive() && expected.equals(element.getAsString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Absent keys and JSON null both map to an empty string, which later checks such as isBlank
     * treat as missing.
     */
    private static String string(JsonObject object, String key) {
        if (object == null || !object.has(key) || object.get(key).isJsonNull()) {
            return "";
        }
        return object.get(key).getAsString();
    }
}
