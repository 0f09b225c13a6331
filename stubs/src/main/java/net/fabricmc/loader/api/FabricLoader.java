// Stand-in for Fabric Loader's FabricLoader API (not served here): mod lookup and the config directory.
package net.fabricmc.loader.api;

import io.github.norletra.standin.StandInLoader;
import java.nio.file.Path;
import java.util.Optional;

public interface FabricLoader {
    /** The stand-in loader, the single instance of {@link StandInLoader}. */
    static FabricLoader getInstance() {
        return StandInLoader.instance();
    }

    /** The mod with that id from a fabric.mod.json on the class path, or "minecraft". */
    Optional<ModContainer> getModContainer(String id);

    /** {@code config} under the game directory. */
    Path getConfigDir();
}
