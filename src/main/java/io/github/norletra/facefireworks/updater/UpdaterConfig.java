/*
 * Finds the updater config file under the loader's config directory, creating the face-fireworks
 * folder and a default file when absent. load returns a record holding the path, and FaceUpdater
 * puts its state file beside it.
 */
package io.github.norletra.facefireworks.updater;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import net.fabricmc.loader.api.FabricLoader;

public record UpdaterConfig(Path configFile) {
    /**
     * The default content is comments only; the shown code reads no option from the file.
     */
    private static final String DEFAULT_CONFIG =
            """
            # Face Fireworks updater
            # The Modrinth project ID is built into the mod and does not need to be configured here.
            # Reserved for future updater options.
            """;

    public UpdaterConfig {
        if (configFile == null) {
            throw new IllegalArgumentException("configFile must not be null");
        }
    }

    public static UpdaterConfig load() throws IOException {
        Path directory = FabricLoader.getInstance().getConfigDir().resolve("face-fireworks");
        Files.createDirectories(directory);
        Path configFile = directory.resolve("updater.properties");
        createDefaultIfMissing(configFile);
        return new UpdaterConfig(configFile);
    }

    private static void createDefaultIfMissing(Path configFile) throws IOException {
        // CREATE_NEW makes the existence check and the write one step; an existing file raises
        // FileAlreadyExistsException and is left as it is.
        try {
            Files.writeString(
                    configFile,
                    DEFAULT_CONFIG,
                    StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE_NEW,
                    StandardOpenOption.WRITE
            );
        } catch (FileAlreadyExistsException ignored) {
            // The operator's existing configuration always wins.
        }
    }
}
