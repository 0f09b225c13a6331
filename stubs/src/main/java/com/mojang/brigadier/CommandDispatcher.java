// Stand-in for Brigadier's CommandDispatcher (com.mojang:brigadier), written for this project's host stand-in.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

/** Holds the command tree and runs inputs (words split by single spaces) against it. */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Builds the command and adds it under the root, merging with a command of the same name. */
    @SuppressWarnings("unchecked")
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        return (LiteralCommandNode<S>) root.getChild(built.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        // Each argument here parses exactly one space-separated word. Brigadier instead lets an
        // argument type read on through the rest of the input, so quoted or greedy arguments that
        // contain spaces cannot match in this stub.
        String[] words = input.split(" ", -1);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        int position = 0;
        for (String word : words) {
            CommandNode<S> next = findLiteral(node, word, source);
            CommandSyntaxException argumentFailure = null;
            if (next == null) {
                // The first argument child in insertion order that parses the word wins. Brigadier
                // tries every relevant child and keeps the best parse.
                for (CommandNode<S> child : node.getChildren()) {
                    if (!(child instanceof ArgumentCommandNode<S, ?> argument) || !child.canUse(source)) {
                        continue;
                    }
                    try {
                        StringReader reader = new StringReader(word);
                        Object value = argument.getType().parse(reader);
                        if (reader.canRead()) {
                            throw new CommandSyntaxException("Trailing data: " + reader.getRemaining());
                        }
                        arguments.put(argument.getName(), value);
                        next = argument;
                        break;
                    } catch (CommandSyntaxException e) {
                        if (argumentFailure == null) {
                            argumentFailure = e;
                        }
                    }
                }
            }
            if (next == null) {
                if (argumentFailure != null) {
                    throw new CommandSyntaxException("Incorrect argument for command at position " + position
                            + ": " + input + " (" + argumentFailure.getMessage() + ")");
                }
                throw unknown(position, input);
            }
            node = next;
            position += word.length() + 1;
        }
        Command<S> command = node.getCommand();
        if (command == null) {
            throw unknown(input.length(), input);
        }
        return command.run(new CommandContext<>(source, arguments));
    }

    private CommandNode<S> findLiteral(CommandNode<S> node, String word, S source) {
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode<S> literal && literal.getLiteral().equals(word)
                    && child.canUse(source)) {
                return child;
            }
        }
        return null;
    }

    private static CommandSyntaxException unknown(int position, String input) {
        return new CommandSyntaxException("Unknown or incomplete command at position " + position + ": " + input);
    }
}
