/*
 * Checks that UpdaterStateStore keeps the last notified version in its file. A missing file loads
 * as null, and a later save replaces the earlier value.
 */
package io.github.norletra.facefireworks.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdaterStateStoreTest {
    @Test
    void lastNotifiedVersionSurvivesRestart(@TempDir Path dir) throws IOException {
        Path file = dir.resolve("updater-state.properties");
        // Each step builds a fresh store on the same path, so every loaded value must come from
        // the file rather than from memory.
        assertNull(new UpdaterStateStore(file).loadLastNotifiedVersion());
        new UpdaterStateStore(file).saveLastNotifiedVersion("1.2.0");
        assertEquals("1.2.0", new UpdaterStateStore(file).loadLastNotifiedVersion());
        new UpdaterStateStore(file).saveLastNotifiedVersion("1.3.0");
        assertEquals("1.3.0", new UpdaterStateStore(file).loadLastNotifiedVersion());
    }
}
