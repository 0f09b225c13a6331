// Stand-in for Brigadier's RootCommandNode (com.mojang:brigadier), written for this project's host stand-in.
package com.mojang.brigadier.tree;

/** The nameless root of the command tree. */
public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super("", null, null);
    }
}
