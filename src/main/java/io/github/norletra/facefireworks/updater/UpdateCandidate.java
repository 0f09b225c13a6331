/*
 * Holds one release that both sources build and the notifier shows; the compact constructor
 * rejects it unless each field is usable: non-blank version, id and file name, HTTPS download and
 * release URIs, a positive size and a SHA-512 digest of exactly 128 hex digits.
 */
package io.github.norletra.facefireworks.updater;

import java.net.URI;

public record UpdateCandidate(
        String version,
        String versionId,
        String fileName,
        URI downloadUri,
        long fileSize,
        String sha512,
        URI releasePage
) {
    public UpdateCandidate {
        if (version == null || version.isBlank()) {
            throw new IllegalArgumentException("version must not be blank");
        }
        if (versionId == null || versionId.isBlank()) {
            throw new IllegalArgumentException("versionId must not be blank");
        }
        if (fileName == null || fileName.isBlank()) {
            throw new IllegalArgumentException("fileName must not be blank");
        }
        if (downloadUri == null || !"https".equalsIgnoreCase(downloadUri.getScheme())) {
            throw new IllegalArgumentException("downloadUri must use HTTPS");
        }
        if (fileSize <= 0) {
            throw new IllegalArgumentException("fileSize must be positive");
        }
        // Either letter case is accepted; a 127-digit value or one with a 0x prefix fails.
        if (sha512 == null || !sha512.matches("[0-9a-fA-F]{128}")) {
            throw new IllegalArgumentException("sha512 must be a 128-character hexadecimal digest");
        }
        if (releasePage == null || !"https".equalsIgnoreCase(releasePage.getScheme())) {
            throw new IllegalArgumentException("releasePage must use HTTPS");
        }
    }
}
