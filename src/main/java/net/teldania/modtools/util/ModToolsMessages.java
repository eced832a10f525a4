/*
 * Builds chat components for mod tool messages. Each public method puts a gray-bracketed, bold,
 * highlight-colored MODTOOLS tag in front of white text. It then wraps the result in padded so a
 * line break comes before and after it. The block variants place a body two line breaks below the
 * tag or header.
 */
package net.teldania.modtools.util;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

public final class ModToolsMessages {

    public static final int HIGHLIGHT_COLOR = 0xE05A5A;
    /**
     * Shared by the MODTOOLS tag and by the name that highlighted picks out, so both get the same
     * bold color.
     */
    private static final Style HIGHLIGHT_STYLE = Style.EMPTY.withColor(HIGHLIGHT_COLOR).withBold(true);
    private static final Style WHITE_STYLE = Style.EMPTY.withColor(ChatFormatting.WHITE);
    private static final Style GRAY_STYLE = Style.EMPTY.withColor(ChatFormatting.GRAY);

    public static Component of(String message) {
        return padded(prefix().append(Component.literal(message).withStyle(WHITE_STYLE)));
    }

    public static Component of(String message, String highlightName) {
        return padded(prefix().append(highlighted(message, highlightName)));
    }

    public static Component of(Component content) {
        return padded(prefix().append(content));
    }

    public static Component translated(String key, Object... args) {
        return of(Component.translatable(key, args).withStyle(WHITE_STYLE));
    }

    public static Component block(Component body) {
        // Uses prefixOnly, so the tag ends at "]" without the " - " separator, because no header
        // text follows it.
        return padded(prefixOnly().append(Component.literal("\n\n")).append(body));
    }

    public static Component blockTranslated(String headerKey, Component body) {
        return padded(prefix()
            .append(Component.translatable(headerKey).withStyle(WHITE_STYLE))
            .append(Component.literal("\n\n"))
            .append(body));
    }

    public static Component block(String headerText, Component body) {
        return padded(prefix()
            .append(Component.literal(headerText).withStyle(WHITE_STYLE))
            .append(Component.literal("\n\n"))
            .append(body));
    }

    /**
     * Surrounds the content with line breaks so the message sits apart from nearby chat lines.
     */
    private static MutableComponent padded(MutableComponent content) {
        return Component.literal("\n")
            .append(content)
            .append(Component.literal("\n"));
    }

    private static MutableComponent prefix() {
        return Component.literal("[").withStyle(ChatFormatting.GRAY)
            .append(Component.literal("MODTOOLS").withStyle(HIGHLIGHT_STYLE))
            .append(Component.literal("] - ").withStyle(ChatFormatting.GRAY));
    }

    private static MutableComponent prefixOnly() {
        return Component.literal("[").withStyle(GRAY_STYLE)
            .append(Component.literal("MODTOOLS").withStyle(HIGHLIGHT_STYLE))
            .append(Component.literal("]").withStyle(GRAY_STYLE));
    }

    private static MutableComponent highlighted(String message, String highlightName) {
        // A null or missing name leaves the whole message white. Otherwise only the first
        // occurrence is styled. For example, message "Banned Alex" with name "Alex" gives index 7,
        // so "Banned " is white, "Alex" is highlighted, and an empty white tail follows.
        int index = highlightName == null ? -1 : message.indexOf(highlightName);
        if (index < 0) {
            return Component.literal(message).withStyle(WHITE_STYLE);
        }
        return Component.literal(message.substring(0, index)).withStyle(WHITE_STYLE)
            .append(Component.literal(highlightName).withStyle(HIGHLIGHT_STYLE))
            .append(Component.literal(message.substring(index + highlightName.length())).withStyle(WHITE_STYLE));
    }

    /**
     * Private so the class is only used through its static methods.
     */
    private ModToolsMessages() {
    }
}
