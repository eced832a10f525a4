/*
 * Centers chat text by estimating each line's pixel width from a fixed per-character table and
 * prepending spaces until the line's midpoint reaches 154 px. Legacy strings with '&' codes are
 * split into words, wrapped at 308 px and measured with the bold state carried over from earlier
 * text. Components are split at newlines and into styled whitespace and word runs, wrapped the
 * same way, and rebuilt with a plain padding literal in front of each line. Both paths share
 * padding and the WIDTHS table.
 */
package net.teldania.modtools.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/** Utility for centering multiline Minecraft chat output. */
public final class ChatCenter {
    private static final int CENTER_PX = 154;
    private static final int MAX_LINE_WIDTH = 308;
    /**
     * A space is 3 px wide and, with the 1 px gap every character gets, advances 4 px, which is
     * the step padding and the word separator use.
     */
    private static final int SPACE_WIDTH = 3;
    private static final int DEFAULT_WIDTH = 5;
    private static final Map<Character, Integer> WIDTHS = buildWidths();

    /**
     * Returns only the spaces for the caller to prepend; nothing is wrapped, so text 308 px or
     * wider gets no padding.
     */
    public static String centeredPadding(String rawLegacyText) {
        return padding(visibleWidth(rawLegacyText));
    }

    /**
     * Wraps and centers text for chat. Line breaks are calculated from display
     * pixels, not characters.
     */
    public static String centerWrapped(String rawLegacyText) {
        // The -1 limit keeps trailing empty strings, so runs of spaces yield empty words that each
        // add a 4 px separator once the line has content.
        String[] words = rawLegacyText.split(" ", -1);
        List<String> lines = new ArrayList<>();
        StringBuilder currentLine = new StringBuilder();
        int currentWidth = 0;
        // The text before each word, so a bold code from earlier words still counts.
        String before = "";

        for (String word : words) {
            // Measuring the word after all earlier text lets an '&l' set in a previous word still
            // add 1 px per character; e.g. after "&lHi ", "no" counts 7 + 7 = 14 instead of 12.
            int wordWidth = visibleWidth(before + word) - visibleWidth(before);
            before += word + " ";
            int addedWidth = wordWidth + (currentLine.length() > 0 ? SPACE_WIDTH + 1 : 0);
            // Breaks only when the line already holds a word, so a single word wider than 308 px
            // stays whole on its own line, and the new line's width then drops the 4 px separator.
            if (currentLine.length() > 0 && currentWidth + addedWidth > MAX_LINE_WIDTH) {
                lines.add(currentLine.toString());
                currentLine.setLength(0);
                currentWidth = 0;
                addedWidth = wordWidth;
            }
            if (currentLine.length() > 0) currentLine.append(' ');
            currentLine.append(word);
            currentWidth += addedWidth;
        }
        // Empty input still yields one empty line, which the second pass turns into 39 spaces (154
        // px to fill, 4 px each).
        if (currentLine.length() > 0 || lines.isEmpty()) lines.add(currentLine.toString());

        StringBuilder result = new StringBuilder();
        before = "";
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) result.append('\n');
            String line = lines.get(i);
            result.append(padding(visibleWidth(before + line) - visibleWidth(before))).append(line);
            before += line + " ";
        }
        return result.toString();
    }

    /** Wraps and centers a component while preserving per-segment styling. */
    public static Component centerWrapped(Component component) { return centerWrapped(component, null); }

    /**
     * Without a widthProvider the table estimate sets the padding; with one, its result for each
     * rebuilt line does.
     */
    public static Component centerWrapped(Component component, ToIntFunction<Component> widthProvider) {
        List<List<StyledSegment>> explicitLines = new ArrayList<>();
        List<StyledSegment> currentLine = new ArrayList<>();
        // Each flattened part carries its own style; a newline inside it ends the current explicit
        // line, and the text after it starts the next one with the same style.
        for (Component flat : component.toFlatList()) {
            String text = flat.getString();
            Style style = flat.getStyle();
            int segmentStart = 0;
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == '\n') {
                    appendSegment(currentLine, text.substring(segmentStart, i), style);
                    explicitLines.add(currentLine);
                    currentLine = new ArrayList<>();
                    segmentStart = i + 1;
                }
            }
            appendSegment(currentLine, text.substring(segmentStart), style);
        }
        boolean hasTrailingNewline = component.getString().endsWith("\n");
        // Adds the last line when it has text, when no lines exist yet, or when the text ended in
        // a newline, so "a\n" gives two lines, the second empty.
        if (!currentLine.isEmpty() || explicitLines.isEmpty() || hasTrailingNewline) explicitLines.add(currentLine);

        List<List<StyledSegment>> lines = new ArrayList<>();
        for (List<StyledSegment> line : explicitLines) lines.addAll(wrapLine(line));

        MutableComponent centered = Component.empty();
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) centered.append(Component.literal("\n"));
            List<StyledSegment> line = lines.get(i);
            if (line.isEmpty()) continue;
            MutableComponent lineComponent = Component.empty();
            for (StyledSegment segment : line) {
                lineComponent.append(Component.literal(segment.text()).withStyle(segment.style()));
            }
            int lineWidth = widthProvider == null ? visibleWidth(line) : widthProvider.applyAsInt(lineComponent);
            centered.append(Component.literal(padding(lineWidth)));
            centered.append(lineComponent);
        }
        return centered;
    }

    /**
     * A message is marked when its plain text contains "[MODTOOLS]" or "[CLEARLAG]", as the mod's
     * default prefixes do. Colour codes and styling therefore do not affect the check.
     */
    public static boolean isMarkedForClientCentering(Component message) {
        String plain = message.getString();
        return plain.contains("[MODTOOLS]") || plain.contains("[CLEARLAG]");
    }

    private static List<List<StyledSegment>> wrapLine(List<StyledSegment> line) {
        if (line.isEmpty()) return List.of(List.of());
        List<List<StyledSegment>> wrapped = new ArrayList<>();
        List<StyledSegment> current = new ArrayList<>();
        int currentWidth = 0;
        for (StyledToken token : tokenize(line)) {
            int tokenWidth = visibleWidth(List.of(new StyledSegment(token.text(), token.style())));
            if (token.whitespace()) {
                // Whitespace is dropped at the start of a wrapped line but otherwise kept and
                // counted, so trailing spaces take part in the width test for the next word.
                if (!current.isEmpty()) {
                    current.add(new StyledSegment(token.text(), token.style()));
                    currentWidth += tokenWidth;
                }
                continue;
            }
            if (!current.isEmpty() && currentWidth + tokenWidth > MAX_LINE_WIDTH) {
                trimTrailingWhitespace(current);
                if (!current.isEmpty()) wrapped.add(current);
                current = new ArrayList<>();
                currentWidth = 0;
            }
            current.add(new StyledSegment(token.text(), token.style()));
            currentWidth += tokenWidth;
        }
        trimTrailingWhitespace(current);
        // A line of only whitespace never adds to current, so it becomes a single empty line,
        // which gets no padding.
        if (!current.isEmpty() || wrapped.isEmpty()) wrapped.add(current);
        return wrapped;
    }

    /**
     * Splits each segment into maximal runs of whitespace or non-whitespace; e.g. "ab  c" gives
     * "ab", two spaces and "c". Runs never span segments, so each token keeps exactly one style.
     */
    private static List<StyledToken> tokenize(List<StyledSegment> line) {
        List<StyledToken> tokens = new ArrayList<>();
        for (StyledSegment segment : line) {
            String text = segment.text();
            if (text.isEmpty()) continue;
            int tokenStart = 0;
            boolean whitespace = Character.isWhitespace(text.charAt(0));
            for (int i = 1; i <= text.length(); i++) {
                boolean boundary = i == text.length() || Character.isWhitespace(text.charAt(i)) != whitespace;
                if (boundary) {
                    tokens.add(new StyledToken(text.substring(tokenStart, i), segment.style(), whitespace));
                    tokenStart = i;
                    if (i < text.length()) whitespace = !whitespace;
                }
            }
        }
        return tokens;
    }

    private static void trimTrailingWhitespace(List<StyledSegment> line) {
        while (!line.isEmpty() && line.get(line.size() - 1).text().isBlank()) line.remove(line.size() - 1);
    }

    private static void appendSegment(List<StyledSegment> line, String text, Style style) {
        if (!text.isEmpty()) line.add(new StyledSegment(text, style));
    }

    /**
     * Each character costs its table width plus a 1 px gap, plus 1 more when the segment is bold;
     * e.g. bold "Hi" is 7 + 3 = 10.
     */
    private static int visibleWidth(List<StyledSegment> line) {
        int pxSize = 0;
        for (StyledSegment segment : line) {
            boolean bold = segment.style().isBold();
            for (int i = 0; i < segment.text().length(); i++) {
                char c = segment.text().charAt(i);
                pxSize += (bold ? 1 : 0) + WIDTHS.getOrDefault(c, DEFAULT_WIDTH) + 1;
            }
        }
        return pxSize;
    }

    private static int visibleWidth(String rawLegacyText) {
        int pxSize = 0;
        boolean bold = false;
        for (int i = 0; i < rawLegacyText.length(); i++) {
            char c = rawLegacyText.charAt(i);
            // An "&#" followed by six hex digits is a colour and adds no width; it leaves the bold
            // flag as it was.
            if (c == '&' && i + 1 < rawLegacyText.length() && rawLegacyText.charAt(i + 1) == '#'
                    && isHex(rawLegacyText, i + 2, 6)) {
                // Skip the whole "&#RRGGBB" sequence; the loop adds the last step.
                i += 7;
                continue;
            }
            // Codes are matched case-insensitively: 'l' turns bold on, k, m, n and o keep it, and
            // colours and 'r' turn it off. An '&' without a valid code after it counts as a
            // visible 5 px character.
            if (c == '&' && i + 1 < rawLegacyText.length()) {
                char code = Character.toLowerCase(rawLegacyText.charAt(i + 1));
                if (isFormattingCode(code)) {
                    if (code == 'l') bold = true;
                    else if (code != 'k' && code != 'm' && code != 'n' && code != 'o') bold = false;
                    i++;
                    continue;
                }
            }
            pxSize += (bold ? 1 : 0) + WIDTHS.getOrDefault(c, DEFAULT_WIDTH) + 1;
        }
        return pxSize;
    }

    /**
     * Adds ceil((154 - width/2) / 4) spaces, or none when that is zero or less; e.g. width 100
     * leaves 104 px and gives 26 spaces, width 307 gives 1, and 308 or more gives none.
     */
    private static String padding(int pxSize) {
        int halved = pxSize / 2;
        int toCompensate = CENTER_PX - halved;
        int spaceLength = SPACE_WIDTH + 1;
        StringBuilder padding = new StringBuilder();
        for (int compensated = 0; compensated < toCompensate; compensated += spaceLength) {
            padding.append(' ');
        }
        return padding.toString();
    }

    private static boolean isFormattingCode(char code) {
        return (code >= '0' && code <= '9') || (code >= 'a' && code <= 'f')
                || (code >= 'k' && code <= 'o') || code == 'r';
    }

    /**
     * Returns false when the range runs past the end, so a truncated "&#12" falls through and is
     * counted as visible characters.
     */
    static boolean isHex(String text, int start, int length) {
        if (start + length > text.length()) return false;
        for (int i = start; i < start + length; i++) {
            if (Character.digit(text.charAt(i), 16) < 0) return false;
        }
        return true;
    }

    private record StyledSegment(String text, Style style) {}
    private record StyledToken(String text, Style style, boolean whitespace) {}

    /**
     * Widths exclude the 1 px gap the measuring loops add. Later puts override earlier ones, which
     * is how 'k' ends at 4 after the bulk string set it to 5.
     */
    private static Map<Character, Integer> buildWidths() {
        Map<Character, Integer> widths = new HashMap<>();
        for (char c : "abcdeghknopqsuvxyzABCDEFGHKNOPQRSUVXYZ0123456789".toCharArray()) widths.put(c, 5);
        widths.put('f', 4); widths.put('k', 4); widths.put('t', 3);
        widths.put('I', 3); widths.put('J', 5); widths.put('L', 5); widths.put('T', 5);
        widths.put('i', 1); widths.put('l', 2); widths.put('j', 5);
        widths.put(' ', 3); widths.put('!', 1); widths.put('"', 3); widths.put('\'', 1);
        widths.put('(', 4); widths.put(')', 4); widths.put('*', 4); widths.put('+', 5);
        widths.put(',', 1); widths.put('-', 5); widths.put('.', 1); widths.put('/', 5);
        widths.put(':', 1); widths.put(';', 1); widths.put('<', 4); widths.put('=', 5);
        widths.put('>', 4); widths.put('?', 5); widths.put('@', 6); widths.put('[', 3);
        widths.put(']', 3); widths.put('{', 4); widths.put('}', 4); widths.put('|', 1);
        widths.put('~', 5); widths.put('`', 2); widths.put('_', 5); widths.put('\\', 5);
        widths.put('^', 5); widths.put('%', 5); widths.put('#', 5); widths.put('$', 5);
        widths.put('&', 5);
        return widths;
    }

    private ChatCenter() {}
}
