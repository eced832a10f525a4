// Stand-in for Mojang brigadier's CommandDispatcher: holds the command tree, parses, executes and completes commands.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private static final char SEPARATOR = ' ';

    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** How far one parse path got: context reached, cursor where it stopped, and the argument error if any. */
    private record Attempt<S>(CommandContextBuilder<S> context, int cursor, CommandSyntaxException error) {
        boolean consumed(int length) {
            return error == null && cursor == length;
        }
    }

    /** Adds the tree; a root literal registered before is merged with this one. Returns the node in the tree. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
        return (LiteralCommandNode<S>) root.getChild(command.getLiteral());
    }

    /** Never throws: the result holds the furthest context reached and the syntax error, if any. */
    public ParseResults<S> parse(String command, S source) {
        Attempt<S> attempt = parseChildren(root, new StringReader(command), new CommandContextBuilder<>(source));
        StringReader reader = new StringReader(command);
        reader.setCursor(attempt.cursor());
        return new ParseResults<>(attempt.context(), reader, attempt.error());
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getException() != null) {
            throw parse.getException();
        }
        String input = parse.getReader().getString();
        if (parse.getReader().canRead() || parse.getContext().getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        CommandContext<S> context = parse.getContext().build(input);
        return context.getCommand().run(context);
    }

    /**
     * Tries the usable children of node at the reader's cursor, literals first, then arguments in
     * registration order. The first path that consumes the whole input wins; otherwise the path
     * that got furthest (an argument error beats a plain dead end at the same place).
     */
    private Attempt<S> parseChildren(CommandNode<S> node, StringReader reader, CommandContextBuilder<S> context) {
        int length = reader.getString().length();
        Attempt<S> best = new Attempt<>(context, reader.getCursor(), null);
        for (CommandNode<S> child : literalsFirst(node)) {
            if (!child.canUse(context.getSource())) {
                continue;
            }
            StringReader childReader = new StringReader(reader);
            CommandContextBuilder<S> childContext = context.copy();
            try {
                child.parse(childReader, childContext);
                if (childReader.canRead() && childReader.peek() != SEPARATOR) {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data: "
                            + childReader.getRemaining());
                }
            } catch (CommandSyntaxException e) {
                if (!(child instanceof LiteralCommandNode)) {
                    best = better(best, new Attempt<>(context, reader.getCursor(), e));
                }
                continue;
            }
            childContext.withNode(child);
            Attempt<S> attempt;
            if (childReader.canRead(2)) {
                childReader.skip();
                attempt = parseChildren(child, childReader, childContext);
            } else {
                attempt = new Attempt<>(childContext, childReader.getCursor(), null);
            }
            if (attempt.consumed(length)) {
                return attempt;
            }
            best = better(best, attempt);
        }
        return best;
    }

    private static <S> Attempt<S> better(Attempt<S> best, Attempt<S> candidate) {
        if (candidate.cursor() > best.cursor()
                || candidate.cursor() == best.cursor() && best.error() == null && candidate.error() != null) {
            return candidate;
        }
        return best;
    }

    private static <S> List<CommandNode<S>> literalsFirst(CommandNode<S> node) {
        List<CommandNode<S>> ordered = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode) {
                ordered.add(child);
            }
        }
        for (CommandNode<S> child : node.getChildren()) {
            if (!(child instanceof LiteralCommandNode)) {
                ordered.add(child);
            }
        }
        return ordered;
    }

    /**
     * Completions for the last word of the input (after the last space): the names of matching
     * literal children and the suggestions of argument children, below the node the words before it lead to.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.getReader().getString();
        int start = input.lastIndexOf(SEPARATOR) + 1;
        CommandContextBuilder<S> context = new CommandContextBuilder<>(parse.getContext().getSource());
        CommandNode<S> node = root;
        if (start > 0) {
            String before = input.substring(0, start - 1);
            Attempt<S> attempt = parseChildren(root, new StringReader(before), context);
            if (!attempt.consumed(before.length()) || attempt.context().getNode() == null) {
                return Suggestions.empty();
            }
            context = attempt.context();
            node = context.getNode();
        }
        String typed = input.substring(start).toLowerCase(Locale.ROOT);
        SuggestionsBuilder literals = new SuggestionsBuilder(input, start);
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(context.getSource())) {
                continue;
            }
            if (child instanceof LiteralCommandNode<S> literal) {
                if (literal.getLiteral().toLowerCase(Locale.ROOT).startsWith(typed)) {
                    literals.suggest(literal.getLiteral());
                }
            } else if (child instanceof ArgumentCommandNode<S, ?> argument && argument.getCustomSuggestions() != null) {
                SuggestionProvider<S> provider = argument.getCustomSuggestions();
                try {
                    futures.add(provider.getSuggestions(context.build(input), new SuggestionsBuilder(input, start)));
                } catch (CommandSyntaxException e) {
                    // A provider that cannot suggest contributes nothing.
                }
            }
        }
        futures.add(literals.buildFuture());
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture<?>[0]))
                .thenApply(done -> Suggestions.merge(futures.stream().map(CompletableFuture::join).toList()));
    }
}
