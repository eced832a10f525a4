// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent: a literal or translatable text with a style and appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    // Content: either a literal text, or a translation key with its arguments and optional fallback.
    private final String text;
    private final String key;
    private final String fallback;
    private final Object[] args;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();

    private MutableComponent(String text, String key, String fallback, Object[] args) {
        this.text = text;
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    static MutableComponent ofLiteral(String text) {
        return new MutableComponent(Objects.requireNonNull(text, "text"), null, null, null);
    }

    static MutableComponent ofTranslatable(String key, String fallback, Object[] args) {
        Object[] copied = args == null ? new Object[0] : args.clone();
        return new MutableComponent(null, Objects.requireNonNull(key, "key"), fallback, copied);
    }

    public MutableComponent append(Component sibling) {
        siblings.add(Objects.requireNonNull(sibling, "sibling"));
        return this;
    }

    public MutableComponent setStyle(Style newStyle) {
        this.style = Objects.requireNonNull(newStyle, "style");
        return this;
    }

    /** Lays the given style over this component's own style (the given style's set fields win). */
    public MutableComponent withStyle(Style over) {
        return setStyle(over.applyTo(style));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        return setStyle(style.applyFormats(formats));
    }

    @Override
    public Style getStyle() {
        return style;
    }

    public List<Component> getSiblings() {
        // This is a read-only view here; Minecraft's MutableComponent returns its live sibling
        // list, which callers can modify.
        return Collections.unmodifiableList(siblings);
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder();
        visit(Style.EMPTY, (pieceStyle, piece) -> out.append(piece));
        return out.toString();
    }

    @Override
    public List<Component> toFlatList() {
        List<Component> flat = new ArrayList<>();
        visit(Style.EMPTY, (pieceStyle, piece) -> {
            if (!piece.isEmpty()) {
                flat.add(Component.literal(piece).setStyle(pieceStyle));
            }
        });
        return flat;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, fallback, args == null ? null : args.clone());
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    /** Visits every piece of text in order with its fully merged style: own content, then siblings. */
    void visit(Style parent, BiConsumer<Style, String> sink) {
        Style merged = style.applyTo(parent);
        if (text != null) {
            sink.accept(merged, text);
        } else {
            visitTranslation(merged, sink);
        }
        for (Component sibling : siblings) {
            visitComponent(sibling, merged, sink);
        }
    }

    private static void visitComponent(Component component, Style parent, BiConsumer<Style, String> sink) {
        if (component instanceof MutableComponent mutable) {
            mutable.visit(parent, sink);
        } else {
            for (Component piece : component.toFlatList()) {
                sink.accept(piece.getStyle().applyTo(parent), piece.getString());
            }
        }
    }

    /**
     * Formats the translation (or fallback, or key): "%s" takes the next argument, "%N$s" argument N (1-based),
     * "%%" is a percent sign. A placeholder without a matching argument is kept as written.
     */
    private void visitTranslation(Style merged, BiConsumer<Style, String> sink) {
        String format = Language.getInstance().getOrDefault(key, fallback != null ? fallback : key);
        StringBuilder pending = new StringBuilder();
        int nextArg = 0;
        int i = 0;
        while (i < format.length()) {
            char c = format.charAt(i);
            if (c == '%' && i + 1 < format.length()) {
                char next = format.charAt(i + 1);
                if (next == '%') {
                    pending.append('%');
                    i += 2;
                    continue;
                }
                int argIndex = -1;
                int end = -1;
                if (next == 's') {
                    argIndex = nextArg++;
                    end = i + 2;
                } else {
                    int digitsEnd = i + 1;
                    while (digitsEnd < format.length() && Character.isDigit(format.charAt(digitsEnd))) {
                        digitsEnd++;
                    }
                    int digits = digitsEnd - (i + 1);
                    if (digits > 0 && digits <= 9 && digitsEnd + 1 < format.length()
                            && format.charAt(digitsEnd) == '$' && format.charAt(digitsEnd + 1) == 's') {
                        argIndex = Integer.parseInt(format.substring(i + 1, digitsEnd)) - 1;
                        end = digitsEnd + 2;
                    }
                }
                // A placeholder with no matching argument, or of another form such as "%d", stays
                // as written while the rest is formatted; Minecraft instead shows the whole format
                // raw when any placeholder fails.
                if (end > 0 && argIndex >= 0 && argIndex < args.length) {
                    flush(pending, merged, sink);
                    Object arg = args[argIndex];
                    if (arg instanceof Component component) {
                        visitComponent(component, merged, sink);
                    } else {
                        sink.accept(merged, String.valueOf(arg));
                    }
                    i = end;
                    continue;
                }
                if (end > 0) {
                    pending.append(format, i, end);
                    i = end;
                    continue;
                }
            }
            pending.append(c);
            i++;
        }
        flush(pending, merged, sink);
    }

    private static void flush(StringBuilder pending, Style style, BiConsumer<Style, String> sink) {
        if (pending.length() > 0) {
            sink.accept(style, pending.toString());
            pending.setLength(0);
        }
    }

    // Package-private raw access for ComponentSerialization.
    String literalText() {
        return text;
    }

    String translationKey() {
        return key;
    }

    String translationFallback() {
        return fallback;
    }

    Object[] translationArgs() {
        return args;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MutableComponent component)) {
            return false;
        }
        return Objects.equals(text, component.text) && Objects.equals(key, component.key)
                && Objects.equals(fallback, component.fallback) && Arrays.deepEquals(args, component.args)
                && style.equals(component.style) && siblings.equals(component.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, fallback, Arrays.deepHashCode(args), style, siblings);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        if (text != null) {
            out.append("literal{").append(text).append('}');
        } else {
            out.append("translation{key='").append(key).append('\'');
            if (fallback != null) {
                out.append(", fallback='").append(fallback).append('\'');
            }
            out.append(", args=").append(Arrays.deepToString(args)).append('}');
        }
        if (!style.isEmpty()) {
            out.append('[').append(style).append(']');
        }
        if (!siblings.isEmpty()) {
            out.append(siblings);
        }
        return out.toString();
    }
}
