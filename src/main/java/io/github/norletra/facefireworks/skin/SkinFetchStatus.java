/*
 * Snapshot of a skin fetch, pairing its state with a non-null detail such as in_progress or an
 * error name.
 */
package io.github.norletra.facefireworks.skin;

import java.util.Objects;

public record SkinFetchStatus(SkinFetchStatus.State state, String detail) {
    public enum State {
        MISSING,
        LOADING,
        READY,
        FAILED
    }

    public SkinFetchStatus {
        Objects.requireNonNull(state, "state");
        detail = Objects.requireNonNull(detail, "detail");
    }
}
