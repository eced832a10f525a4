// Stand-in for Mojang brigadier's SuggestionsBuilder: collects completions for the input text from a start index.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String remaining;
    private final List<Suggestion> result = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) {
        this.remaining = input.substring(start);
    }

    public String getRemainingLowerCase() {
        return remaining.toLowerCase(Locale.ROOT);
    }

    /** Adds the text unless it is exactly what was already typed. */
    public SuggestionsBuilder suggest(String text, Message tooltip) {
        if (!text.equals(remaining)) {
            result.add(new Suggestion(text, tooltip));
        }
        return this;
    }

    public SuggestionsBuilder suggest(String text) {
        return suggest(text, null);
    }

    public SuggestionsBuilder suggest(int value, Message tooltip) {
        return suggest(Integer.toString(value), tooltip);
    }

    public Suggestions build() {
        return new Suggestions(result);
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(build());
    }
}
