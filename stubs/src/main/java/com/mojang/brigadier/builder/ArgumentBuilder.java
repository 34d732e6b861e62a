package com.mojang.brigadier.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Stand-in for Brigadier's argument builders, which here are the command tree itself: a literal
 * (no type) or an argument node, its children, and the command run when the input ends on it.
 */
public class ArgumentBuilder<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final List<ArgumentBuilder<S>> children = new ArrayList<>();
    private Command<S> command;

    public ArgumentBuilder(String name, ArgumentType<?> type) {
        this.name = name;
        this.type = type;
    }

    public ArgumentBuilder<S> then(ArgumentBuilder<S> child) {
        children.add(child);
        return this;
    }

    public ArgumentBuilder<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    /**
     * Runs the words from index at in this node's subtree. A word no child takes gives the error
     * of the last argument that refused it, or the unknown command error.
     */
    public int execute(String[] words, int at, Map<String, Object> arguments) throws CommandSyntaxException {
        CommandSyntaxException refusal = new CommandSyntaxException("Unknown or incomplete command");
        if (at == words.length) {
            if (command == null) throw refusal;
            return command.run(new CommandContext<>(arguments));
        }
        for (ArgumentBuilder<S> child : children) {
            Object value;
            try {
                value = child.type == null ? (words[at].equals(child.name) ? words[at] : null) : child.type.parse(words[at]);
            } catch (CommandSyntaxException e) {
                refusal = e;
                continue;
            }
            if (value != null) {
                arguments.put(child.name, value);
                return child.execute(words, at + 1, arguments);
            }
        }
        throw refusal;
    }
}
