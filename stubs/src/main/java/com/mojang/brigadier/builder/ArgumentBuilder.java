// Stand-in for Mojang brigadier's ArgumentBuilder: self-typed fluent builder of a command node and its children.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final RootCommandNode<S> children = new RootCommandNode<>();
    private Command<S> command;
    private Predicate<S> requirement;

    protected abstract T getThis();

    public abstract CommandNode<S> build();

    /** Adds the built child now; children with the same name are merged. */
    public T then(ArgumentBuilder<S, ?> child) {
        children.addChild(child.build());
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    /** A node whose requirement fails for the source is treated as absent. */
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

    protected <N extends CommandNode<S>> N withChildren(N node) {
        for (CommandNode<S> child : children.getChildren()) {
            node.addChild(child);
        }
        return node;
    }
}
