// Stand-in for Brigadier's CommandSyntaxException (com.mojang:brigadier), written for this project's host stand-in.
package com.mojang.brigadier.exceptions;

/** Thrown when a command cannot be parsed or run. */
public class CommandSyntaxException extends Exception {
    private static final long serialVersionUID = 1L;

    public CommandSyntaxException(String message) {
        super(message);
    }
}
