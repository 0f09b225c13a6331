// Stand-in for Fabric Loader's ModContainer (not served here): a loaded mod, as its metadata.
package net.fabricmc.loader.api;

import net.fabricmc.loader.api.metadata.ModMetadata;

public interface ModContainer {
    ModMetadata getMetadata();
}
