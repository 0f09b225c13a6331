// Stand-in for Brigadier's StringReader (com.mojang:brigadier), written for this project's host stand-in.
package com.mojang.brigadier;

/** Wraps one word of the input so that an argument type can parse it. */
public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public String getRemaining() {
        return string.substring(cursor);
    }

    /** Reads the rest of the word. */
    public String readUnquotedString() {
        String result = string.substring(cursor);
        cursor = string.length();
        return result;
    }
}
