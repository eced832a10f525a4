// Stand-in for Minecraft's net.minecraft.client.gui.Font: a fixed-width font (6 px a character, bold +1) that measures and wraps text.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHAR_WIDTH = 6;

    public int width(String text) {
        // Every code point counts here, legacy § format codes included, while Minecraft's Font
        // skips those codes when measuring a plain string.
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(Component text) {
        int total = 0;
        for (Component run : text.toFlatList()) {
            total += runWidth(run.getString(), run.getStyle());
        }
        return total;
    }

    public int width(FormattedCharSequence text) {
        int[] total = {0};
        text.accept((run, style) -> total[0] += runWidth(run, style));
        return total[0];
    }

    /** The longest start of the text that fits in maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int used = 0;
        int end = 0;
        while (end < text.length()) {
            int next = text.offsetByCodePoints(end, 1);
            // Like width(String), each code point takes CHAR_WIDTH here, § codes included and bold
            // ignored.
            if (used + CHAR_WIDTH > maxWidth) {
                break;
            }
            used += CHAR_WIDTH;
            end = next;
        }
        return text.substring(0, end);
    }

    /**
     * Word-wraps the text to lines of at most maxWidth: breaks at the last space (which is dropped),
     * hard-breaks a word wider than a line, and always breaks at '\n'. Styles are kept per run.
     * Empty text gives no lines.
     */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<StyledChar> chars = new ArrayList<>();
        for (Component run : text.toFlatList()) {
            String string = run.getString();
            Style style = run.getStyle();
            string.codePoints().forEach(cp -> chars.add(new StyledChar(new String(Character.toChars(cp)), style)));
        }
        List<FormattedCharSequence> lines = new ArrayList<>();
        if (chars.isEmpty()) {
            return lines;
        }
        int start = 0;
        while (true) {
            int width = 0;
            int lastSpace = -1;
            int end = -1;
            int next = -1;
            for (int i = start; i < chars.size(); i++) {
                StyledChar c = chars.get(i);
                if (c.text().equals("\n")) {
                    end = i;
                    next = i + 1;
                    break;
                }
                int charWidth = runWidth(c.text(), c.style());
                boolean space = c.text().equals(" ");
                if (width + charWidth > maxWidth && i > start) {
                    if (space) {
                        end = i;
                        next = i + 1;
                    } else if (lastSpace > start) {
                        end = lastSpace;
                        next = lastSpace + 1;
                    } else {
                        end = i;
                        next = i;
                    }
                    break;
                }
                if (space) {
                    lastSpace = i;
                }
                width += charWidth;
            }
            if (end < 0) {
                lines.add(line(chars, start, chars.size()));
                return lines;
            }
            lines.add(line(chars, start, end));
            start = next;
            if (start >= chars.size() && chars.get(chars.size() - 1).text().equals("\n")) {
                // A trailing newline ends with an empty last line.
                lines.add(FormattedCharSequence.EMPTY);
                return lines;
            }
            if (start >= chars.size()) {
                return lines;
            }
        }
    }

    private static FormattedCharSequence line(List<StyledChar> chars, int from, int to) {
        List<FormattedCharSequence> runs = new ArrayList<>();
        StringBuilder run = new StringBuilder();
        Style runStyle = null;
        for (int i = from; i < to; i++) {
            StyledChar c = chars.get(i);
            if (runStyle != null && !runStyle.equals(c.style())) {
                runs.add(FormattedCharSequence.forward(run.toString(), runStyle));
                run.setLength(0);
            }
            runStyle = c.style();
            run.append(c.text());
        }
        if (runStyle != null) {
            runs.add(FormattedCharSequence.forward(run.toString(), runStyle));
        }
        return runs.isEmpty() ? FormattedCharSequence.EMPTY : FormattedCharSequence.composite(runs);
    }

    private int runWidth(String text, Style style) {
        // Bold adds one pixel per character as in Minecraft; the style's font and glyph shapes
        // play no part in the width here.
        int perChar = style != null && style.isBold() ? CHAR_WIDTH + 1 : CHAR_WIDTH;
        return text.codePointCount(0, text.length()) * perChar;
    }

    private record StyledChar(String text, Style style) {
    }
}
