// Stand-in for Minecraft's net.minecraft.util.FormattedCharSequence: a line of styled text visited run by run.
package net.minecraft.util;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.network.chat.Style;

public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = sink -> { };

    /** Hands every styled run, in order, to the sink. */
    void accept(BiConsumer<String, Style> sink);

    static FormattedCharSequence forward(String text, Style style) {
        if (text.isEmpty()) {
            return EMPTY;
        }
        return sink -> sink.accept(text, style);
    }

    static FormattedCharSequence composite(List<FormattedCharSequence> parts) {
        List<FormattedCharSequence> copy = List.copyOf(parts);
        return sink -> copy.forEach(part -> part.accept(sink));
    }

    default String getString() {
        StringBuilder out = new StringBuilder();
        accept((text, style) -> out.append(text));
        return out.toString();
    }
}
