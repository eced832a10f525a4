// Stand-in for Mojang brigadier's Suggestions: a sorted list of completions without duplicate texts.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    /**
     * Texts that parse as integers sort numerically even when added as strings; brigadier sorts
     * numerically only suggestions created from int values and compares all others by text,
     * ignoring case.
     */
    private static final Comparator<Suggestion> ORDER = (a, b) -> {
        try {
            return Integer.compare(Integer.parseInt(a.getText()), Integer.parseInt(b.getText()));
        } catch (NumberFormatException e) {
            return a.getText().compareToIgnoreCase(b.getText());
        }
    };

    private final List<Suggestion> list;

    /** Keeps the first suggestion of each text, then sorts (numbers numerically, else ignoring case). */
    public Suggestions(List<Suggestion> suggestions) {
        Map<String, Suggestion> unique = new LinkedHashMap<>();
        for (Suggestion suggestion : suggestions) {
            unique.putIfAbsent(suggestion.getText(), suggestion);
        }
        List<Suggestion> sorted = new ArrayList<>(unique.values());
        sorted.sort(ORDER);
        this.list = List.copyOf(sorted);
    }

    public List<Suggestion> getList() {
        return list;
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(new Suggestions(List.of()));
    }

    public static Suggestions merge(List<Suggestions> all) {
        List<Suggestion> combined = new ArrayList<>();
        for (Suggestions suggestions : all) {
            combined.addAll(suggestions.list);
        }
        return new Suggestions(combined);
    }
}
