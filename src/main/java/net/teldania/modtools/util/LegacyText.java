package net.teldania.modtools.util;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/** Turns the legacy {@code &} colour notation of configs and messages into chat components. */
public final class LegacyText {
    /**
     * Builds one literal part per styled run. For example "&aHello &lworld" gives "Hello " in
     * green and "world" in green and bold.
     */
    public static Component parse(String rawLegacyText) {
        MutableComponent result = Component.empty();
        StringBuilder run = new StringBuilder();
        Style style = Style.EMPTY;
        for (int i = 0; i < rawLegacyText.length(); i++) {
            int codeLength = codeLength(rawLegacyText, i);
            if (codeLength == 0) {
                run.append(rawLegacyText.charAt(i));
                continue;
            }
            // The text before a code keeps the style it was written in.
            appendRun(result, run, style);
            style = applyCode(style, rawLegacyText.substring(i + 1, i + codeLength));
            i += codeLength - 1;
        }
        appendRun(result, run, style);
        return result;
    }

    /** Removes the codes that parse reads, so "&7[&c&lCLEARLAG&7]" becomes "[CLEARLAG]". */
    public static String stripFormatting(String rawLegacyText) {
        StringBuilder plain = new StringBuilder();
        for (int i = 0; i < rawLegacyText.length(); i++) {
            int codeLength = codeLength(rawLegacyText, i);
            if (codeLength == 0) plain.append(rawLegacyText.charAt(i));
            else i += codeLength - 1;
        }
        return plain.toString();
    }

    /**
     * Follows the grammar that ChatCenter measures: 8 for "&#RRGGBB", 2 for '&' and a valid code
     * in either case, and 0 when the character is plain text, such as a '&' without a valid code.
     */
    private static int codeLength(String text, int index) {
        if (text.charAt(index) != '&' || index + 1 >= text.length()) return 0;
        if (text.charAt(index + 1) == '#' && ChatCenter.isHex(text, index + 2, 6)) return 8;
        return ChatFormatting.getByCode(text.charAt(index + 1)) != null ? 2 : 0;
    }

    /** A hex colour changes only the colour; a named colour or &r also clears the formats. */
    private static Style applyCode(Style style, String code) {
        if (code.charAt(0) == '#') return style.withColor(Integer.parseInt(code.substring(1), 16));
        ChatFormatting formatting = ChatFormatting.getByCode(code.charAt(0));
        return switch (formatting) {
            case OBFUSCATED -> style.withObfuscated(true);
            case BOLD -> style.withBold(true);
            case STRIKETHROUGH -> style.withStrikethrough(true);
            case UNDERLINE -> style.withUnderlined(true);
            case ITALIC -> style.withItalic(true);
            case RESET -> Style.EMPTY;
            default -> Style.EMPTY.withColor(formatting);
        };
    }

    private static void appendRun(MutableComponent result, StringBuilder run, Style style) {
        if (run.length() == 0) return;
        result.append(Component.literal(run.toString()).withStyle(style));
        run.setLength(0);
    }

    private LegacyText() {}
}
