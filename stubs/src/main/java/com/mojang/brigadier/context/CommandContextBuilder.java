// Stand-in for Mojang brigadier's CommandContextBuilder: the source, parsed arguments and reached node while parsing.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandContextBuilder<S> {
    private final S source;
    private final Map<String, Object> arguments = new LinkedHashMap<>();
    private CommandNode<S> node;
    private Command<S> command;

    public CommandContextBuilder(S source) {
        this.source = source;
    }

    public S getSource() {
        return source;
    }

    public CommandContextBuilder<S> withArgument(String name, Object value) {
        arguments.put(name, value);
        return this;
    }

    /** Records the node just parsed; its command (possibly null) becomes the one to run. */
    public CommandContextBuilder<S> withNode(CommandNode<S> node) {
        this.node = node;
        this.command = node.getCommand();
        return this;
    }

    /** The last node parsed, or null when nothing matched yet. */
    public CommandNode<S> getNode() {
        return node;
    }

    public Command<S> getCommand() {
        return command;
    }

    public CommandContextBuilder<S> copy() {
        CommandContextBuilder<S> copy = new CommandContextBuilder<>(source);
        copy.arguments.putAll(arguments);
        copy.node = node;
        copy.command = command;
        return copy;
    }

    public CommandContext<S> build(String input) {
        return new CommandContext<>(source, arguments, command);
    }
}
