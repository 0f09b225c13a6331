/*
 * Reads one JSON manifest from a fixed URI as the fallback update source and picks the newest
 * stable release that fits the running game version and Fabric. findLatestRelease fetches it with
 * the same timeouts, status check and 1 MiB cap as the Modrinth source. parseLatestRelease checks
 * the header, schemaVersion 1, the productId and a stable channel, before walking the releases
 * array. Unlike the Modrinth parser, a non-object release entry fails the whole manifest, and a
 * release with no compatibility block is accepted for any game version.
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
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Optional;

public final class PortfolioUpdateSource {
    /**
     * The manifest location can be replaced by a system property named from the mod id plus
     * .update_manifest; FaceUpdater logs this value at startup.
     */
    static final URI MANIFEST_URI = URI.create(System.getProperty(
            FaceFireworks.MOD_ID + ".update_manifest",
            "https://updates.example/updates/v1/face-fireworks.json"
    ));

    /**
     * Must equal the manifest's productId field exactly.
     */
    private static final String PRODUCT_ID = "face-fireworks";
    private static final int MAX_RESPONSE_BYTES = 1024 * 1024;
    private static final Duration REQUEST_TIMEOUT = Duration.ofSeconds(10);

    private final HttpClient httpClient;
    private final String userAgent;

    public PortfolioUpdateSource(String currentVersion) {
        this(
                HttpClient.newBuilder()
                        .connectTimeout(Duration.ofSeconds(5))
                        .followRedirects(HttpClient.Redirect.NORMAL)
                        .build(),
                "ExampleAuthor/Face-Fireworks/" + currentVersion + " (portfolio fallback updater)"
        );
    }

    PortfolioUpdateSource(HttpClient httpClient, String userAgent) {
        this.httpClient = httpClient;
        this.userAgent = userAgent;
    }

    public Optional<UpdateCandidate> findLatestRelease(
            String currentVersion,
            String minecraftVersion
    ) throws IOException, InterruptedException {
        HttpRequest request = HttpRequest.newBuilder(MANIFEST_URI)
                .timeout(REQUEST_TIMEOUT)
                .header("Accept", "application/json")
                .header("User-Agent", userAgent)
                .GET()
                .build();
        HttpResponse<InputStream> response =
                httpClient.send(request, HttpResponse.BodyHandlers.ofInputStream());
        try (InputStream body = response.body()) {
            // The stream is closed by try-with-resources even when the status is rejected.
            if (response.statusCode() != 200) {
                throw new IOException("Portfolio updater returned HTTP " + response.statusCode());
            }
            // One byte over the cap is read so an oversize body is detected without reading all of
            // it.
            byte[] bytes = body.readNBytes(MAX_RESPONSE_BYTES + 1);
            if (bytes.length > MAX_RESPONSE_BYTES) {
                throw new IOException(
                        "Portfolio updater response exceeded " + MAX_RESPONSE_BYTES + " bytes"
                );
            }
            return parseLatestRelease(
                    new String(bytes, StandardCharsets.UTF_8),
                    currentVersion,
                    minecraftVersion
            );
        }
    }

    /**
     * Header checks run before any release is read, so a manifest for another product or channel
     * fails even if its releases would match.
     */
    static Optional<UpdateCandidate> parseLatestRelease(
            String json,
            String currentVersion,
            String minecraftVersion
    ) throws IOException {
        JsonElement root;
        try {
            root = JsonParser.parseString(json);
        } catch (RuntimeException exception) {
            throw new IOException("Invalid portfolio updater JSON", exception);
        }
        if (!root.isJsonObject()) {
            throw new IOException("Portfolio updater manifest was not an object");
        }
        JsonObject manifest = root.getAsJsonObject();
        // integer returns -1 for a missing or non-numeric field, so those also fail this check.
        if (integer(manifest, "schemaVersion") != 1) {
            throw new IOException("Unsupported portfolio updater schema version");
        }
        if (!PRODUCT_ID.equals(string(manifest, "productId"))) {
            throw new IOException("Portfolio updater productId mismatch");
        }
        if (!"stable".equals(string(manifest, "channel"))) {
            throw new IOException("Portfolio updater channel must be stable");
        }
        JsonArray releases;
        try {
            // getAsJsonArray throws when the field is not an array; an absent field gives null,
            // handled just below.
            releases = manifest.getAsJsonArray("releases");
        } catch (RuntimeException exception) {
            throw new IOException("Portfolio updater releases field was invalid", exception);
        }
        if (releases == null) {
            throw new IOException("Portfolio updater releases field was missing");
        }
        UpdateCandidate best = null;
        for (JsonElement element : releases) {
            if (!element.isJsonObject()) {
                throw new IOException("Portfolio updater release entry was not an object");
            }
            JsonObject release = element.getAsJsonObject();
            String version = string(release, "version");
            // The version is checked first; a release that is not newer never reaches
            // isCompatible, so its compatibility block is not validated.
            if (!UpdateVersionPolicy.isNewerStableVersion(currentVersion, version)
                    || !isCompatible(release, minecraftVersion)) {
                continue;
            }
            UpdateCandidate candidate = candidate(release, version);
            // Same rule as the Modrinth parser: only a strictly higher version replaces the
            // current best.
            if (best == null
                    || UpdateVersionPolicy.isNewerStableVersion(
                    best.version(),
                    candidate.version()
            )) {
                best = candidate;
            }
        }
        return Optional.ofNullable(best);
    }

    /**
     * Missing or null compatibility means no restriction; when present, it needs the game version
     * in minecraft and fabric in loaders, and an absent array counts as no match.
     */
    private static boolean isCompatible(JsonObject release, String minecraftVersion)
            throws IOException {
        if (!release.has("compatibility") || release.get("compatibility").isJsonNull()) {
            return true;
        }
        final JsonObject compatibility;
        try {
            compatibility = release.getAsJsonObject("compatibility");
        } catch (RuntimeException exception) {
            throw new IOException("Portfolio updater compatibility field was invalid", exception);
        }
        if (compatibility == null) {
            throw new IOException("Portfolio updater compatibility field was invalid");
        }
        JsonArray minecraft = compatibility.getAsJsonArray("minecraft");
        JsonArray loaders = compatibility.getAsJsonArray("loaders");
        return contains(minecraft, minecraftVersion) && contains(loaders, "fabric");
    }

    /**
     * All fields come straight from the release; the constructor's checks, such as HTTPS URIs and
     * a 128-digit hex hash, throw IllegalArgumentException, which is rewrapped as IOException
     * along with a missing fileSize.
     */
    private static UpdateCandidate candidate(JsonObject release, String version)
            throws IOException {
        try {
            return new UpdateCandidate(
                    version,
                    string(release, "versionId"),
                    string(release, "fileName"),
                    URI.create(string(release, "downloadUrl")),
                    release.get("fileSize").getAsLong(),
                    string(release, "sha512"),
                    URI.create(string(release, "releasePage"))
            );
        } catch (RuntimeException exception) {
            throw new IOException(
                    "Portfolio updater release metadata was invalid for version " + version,
                    exception
            );
        }
    }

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
     * Any failure, such as a missing key or a non-numeric value, becomes -1.
     */
    private static int integer(JsonObject object, String key) {
        try {
            return object.get(key).getAsInt();
        } catch (RuntimeException exception) {
            return -1;
        }
    }

    /**
     * Absent keys and JSON null give an empty string, which then fails the exact comparisons and
     * constructor checks.
     */
    private static String string(JsonObject object, String key) {
        if (object == null || !object.has(key) || object.get(key).isJsonNull()) {
            return "";
        }
        return object.get(key).getAsString();
    }
}
