// Stand-in for Minecraft's net.minecraft.network.chat.Component: a piece of styled (possibly translatable) text with siblings.
package net.minecraft.network.chat;

import java.util.List;

import com.mojang.brigadier.Message;

public interface Component extends Message {
    /** Own text (translated if translatable) followed by the strings of all siblings. */
    @Override
    String getString();

    Style getStyle();

    /** One literal component per non-empty styled piece of text, in order, each with the style merged down from its parents. */
    List<Component> toFlatList();

    /** A new mutable component with the same content and style and the same sibling list entries. */
    MutableComponent copy();

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent literal(String text) {
        return MutableComponent.ofLiteral(text);
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.ofTranslatable(key, null, args);
    }

    static MutableComponent translatableWithFallback(String key, String fallback) {
        return MutableComponent.ofTranslatable(key, fallback, new Object[0]);
    }
}
