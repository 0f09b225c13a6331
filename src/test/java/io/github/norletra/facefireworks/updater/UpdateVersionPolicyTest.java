/*
 * Runs a table of current version, offered version and expected result through
 * UpdateVersionPolicy.isNewerStableVersion, and labels each failure with its pair.
 */
package io.github.norletra.facefireworks.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class UpdateVersionPolicyTest {
    @Test
    void onlyStrictlyNewerStableVersionIsAnUpdate() {
        // The parts compare as numbers, so 1.10.0 beats 1.9.0. A release beats its own
        // pre-release, and +build metadata is not newer. A pre-release offer is never an update,
        // and null or unparsable input on either side gives false.
        String[][] cases = {
                {"1.2.0", "1.3.0", "true"}, {"1.2.0", "1.2.1", "true"}, {"1.9.0", "1.10.0", "true"}, {"1.3.0-beta.1", "1.3.0", "true"},
                {"1.2.0", "1.2.0", "false"}, {"1.2.0", "1.2.0+build.7", "false"}, {"1.3.0", "1.2.9", "false"},
                {"1.2.0", "1.3.0-beta.1", "false"}, {null, "1.3.0", "false"}, {"1.2.0", null, "false"},
                {"1.2.0", "abc", "false"}, {"abc", "1.3.0", "false"}};
        for (String[] c : cases) {
            assertEquals(Boolean.parseBoolean(c[2]), UpdateVersionPolicy.isNewerStableVersion(c[0], c[1]), c[0] + " -> " + c[1]);
        }
    }
}
