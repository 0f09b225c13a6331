// Stand-in for Fabric Loader's VersionParsingException (not served here): thrown for an unparsable version.
package net.fabricmc.loader.api;

public class VersionParsingException extends Exception {
    private static final long serialVersionUID = 1L;

    public VersionParsingException(String message) {
        super(message);
    }

    public VersionParsingException(String message, Throwable cause) {
        super(message, cause);
    }
}
