package io.github.norletra.facefireworks.updater;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * Keeps the last announced version in a properties file beside the updater config, so a version is
 * announced once across restarts.
 */
final class UpdaterStateStore {
    private static final String LAST_NOTIFIED_VERSION_KEY = "lastNotifiedVersion";

    private final Path stateFile;

    UpdaterStateStore(Path stateFile) {
        this.stateFile = stateFile;
    }

    /**
     * Null when nothing is stored. A missing file reads as nothing stored, so the first check goes
     * on to announce.
     */
    String loadLastNotifiedVersion() throws IOException {
        if (!Files.exists(stateFile)) {
            return null;
        }
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(stateFile, StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        return properties.getProperty(LAST_NOTIFIED_VERSION_KEY);
    }

    void saveLastNotifiedVersion(String version) throws IOException {
        Properties properties = new Properties();
        properties.setProperty(LAST_NOTIFIED_VERSION_KEY, version);
        try (Writer writer = Files.newBufferedWriter(stateFile, StandardCharsets.UTF_8)) {
            properties.store(writer, "Face Fireworks updater state");
        }
    }
}
