// Stand-in for Fabric Loader's Version (not served here): a mod or game version.
package net.fabricmc.loader.api;

public interface Version extends Comparable<Version> {
    /** The version as it was written, e.g. in fabric.mod.json. */
    String getFriendlyString();
}
