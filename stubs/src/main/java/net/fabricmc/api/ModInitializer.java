// Stand-in for Fabric Loader's ModInitializer (not served here): the main entrypoint of a mod.
package net.fabricmc.api;

/** Implemented by the class named in fabric.mod.json's "entrypoints.main"; run once at start-up. */
public interface ModInitializer {
    void onInitialize();
}
