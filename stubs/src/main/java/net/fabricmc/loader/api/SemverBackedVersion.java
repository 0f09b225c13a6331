// Stand-in for Fabric Loader's semantic versions (not served here): SemanticVersion backed by java-semver.
package net.fabricmc.loader.api;

import com.github.zafarkhaja.semver.Version;
import java.util.Optional;

/** Package-private implementation behind {@link SemanticVersion#parse(String)}. */
final class SemverBackedVersion implements SemanticVersion {
    private final String text;
    private final Version semver;

    private SemverBackedVersion(String text, Version semver) {
        this.text = text;
        this.semver = semver;
    }

    static SemverBackedVersion parse(String s) throws VersionParsingException {
        if (s == null) {
            throw new VersionParsingException("Version must not be null");
        }
        try {
            // Lenient: a missing minor or patch number counts as 0.
            return new SemverBackedVersion(s, Version.parse(s, false));
        } catch (RuntimeException e) {
            throw new VersionParsingException("Invalid semantic version \"" + s + "\": " + e.getMessage(), e);
        }
    }

    @Override
    public Optional<String> getPrereleaseKey() {
        return semver.preReleaseVersion();
    }

    @Override
    public String getFriendlyString() {
        return text;
    }

    @Override
    public int compareTo(net.fabricmc.loader.api.Version other) {
        // Semver precedence. Not semver.compareTo, which also orders by build metadata, and not
        // Version.PRECEDENCE_ORDER, which in java-semver 0.10.2 sorts the highest version first.
        return semver.compareToIgnoreBuildMetadata(((SemverBackedVersion) other).semver);
    }
}
