// Stand-in for Brigadier's ArgumentBuilder (com.mojang:brigadier), written for this project's host stand-in.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Collects a node's children, command and requirement; the nodes are made by build(). */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
    private Command<S> command;
    private Predicate<S> requirement = source -> true;

    protected abstract T getThis();

    public T then(ArgumentBuilder<S, ?> child) {
        arguments.add(child);
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public Command<S> getCommand() {
        return command;
    }

    public Predicate<S> getRequirement() {
        return requirement;
    }

    /** Builds the children and adds them to the given node. */
    protected void buildChildrenInto(CommandNode<S> node) {
        for (ArgumentBuilder<S, ?> argument : arguments) {
            node.addChild(argument.build());
        }
    }

    public abstract CommandNode<S> build();
}
