/*
 * Keeps only the explosions that have a face while preserving each one's original explosion
 * position, and rejects inputs with more than 256 explosions or with null elements.
 */
package io.github.norletra.facefireworks.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public final class RocketFaceCollector {
    public static final int MAX_EXPLOSIONS = 256;

    private RocketFaceCollector() {
    }

    /**
     * Indices come from list positions, not from output order. For example, [empty, A, empty, B]
     * gives refs (1, A) and (3, B). The returned list is an unmodifiable copy.
     */
    public static List<RocketFaceRef> collect(List<Optional<FaceSnapshotRef>> explosionAlignedSnapshots) {
        Objects.requireNonNull(explosionAlignedSnapshots, "explosionAlignedSnapshots");
        if (explosionAlignedSnapshots.size() > MAX_EXPLOSIONS) {
            throw new IllegalArgumentException("Too many explosions: " + explosionAlignedSnapshots.size());
        }
        List<RocketFaceRef> result = new ArrayList<>();
        for (int explosionIndex = 0; explosionIndex < explosionAlignedSnapshots.size(); explosionIndex++) {
            Optional<FaceSnapshotRef> snapshot = Objects.requireNonNull(
                    explosionAlignedSnapshots.get(explosionIndex),
                    "explosionAlignedSnapshots[" + explosionIndex + "]");
            if (snapshot.isPresent()) {
                result.add(new RocketFaceRef(explosionIndex, snapshot.get()));
            }
        }
        return List.copyOf(result);
    }
}
