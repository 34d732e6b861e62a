package com.mojang.brigadier.context;

import java.util.Map;

/**
 * Stand-in for Brigadier's CommandContext: the parsed arguments by name.
 */
public class CommandContext<S> {
    private final Map<String, Object> arguments;

    public CommandContext(Map<String, Object> arguments) {
        this.arguments = arguments;
    }

    public <V> V getArgument(String name, Class<V> type) {
        return type.cast(arguments.get(name));
    }
}
