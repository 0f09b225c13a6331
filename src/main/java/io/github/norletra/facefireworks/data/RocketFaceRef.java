/*
 * Pairs an explosion index with its face snapshot, and rejects a negative index or a null
 * snapshot.
 */
package io.github.norletra.facefireworks.data;

import java.util.Objects;

public record RocketFaceRef(int explosionIndex, FaceSnapshotRef snapshot) {
    public RocketFaceRef {
        if (explosionIndex < 0) {
            throw new IllegalArgumentException("explosionIndex must be non-negative");
        }
        Objects.requireNonNull(snapshot, "snapshot");
    }
}
