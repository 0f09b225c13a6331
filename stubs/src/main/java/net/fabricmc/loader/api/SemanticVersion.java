// Stand-in for Fabric Loader's SemanticVersion (not served here): parsing and ordering by java-semver.
package net.fabricmc.loader.api;

import java.util.Optional;

public interface SemanticVersion extends Version {
    /**
     * Parses a semantic version; "1.2" is accepted and means 1.2.0. Versions compare by semver
     * precedence (pre-releases below their release, build metadata ignored).
     *
     * @throws VersionParsingException when the string is not a version, e.g. "", "abc" or "1.x"
     */
    static SemanticVersion parse(String s) throws VersionParsingException {
        return SemverBackedVersion.parse(s);
    }

    /** The pre-release part, e.g. "beta.1" for 1.3.0-beta.1; empty for a stable release. */
    Optional<String> getPrereleaseKey();
}
