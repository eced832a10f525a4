/*
 * Pins down the grammar of LegacyText.parse and LegacyText.stripFormatting: which '&' codes set a
 * colour or format, how the styles carry over from one piece of text to the next, and which
 * malformed sequences stay as literal text.
 */
package net.teldania.modtools.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

import org.junit.jupiter.api.Test;

class LegacyTextTest {
    @Test
    void grammarRules() {
        // Codes in either case; a hex colour keeps the formats, a colour or &r drops them.
        List<Component> flat = LegacyText.parse("&C&La&#00ff00b&9c&ld&re").toFlatList();
        assertEquals("abcde", String.join("", flat.stream().map(Component::getString).toList()));
        Style a = flat.get(0).getStyle();
        Style b = flat.get(1).getStyle();
        Style c = flat.get(2).getStyle();
        assertTrue(a.isBold());
        assertEquals(TextColor.fromLegacyFormat(ChatFormatting.RED), a.getColor());
        assertTrue(b.isBold());
        assertEquals(TextColor.fromRgb(0x00FF00), b.getColor());
        assertFalse(c.isBold());
        assertEquals(TextColor.fromLegacyFormat(ChatFormatting.BLUE), c.getColor());
        assertTrue(flat.get(3).getStyle().isBold());
        assertEquals(Style.EMPTY, flat.get(4).getStyle());
        // Every piece produced must carry all four of these formats at once.
        LegacyText.parse("&k&m&n&oz").toFlatList().forEach(piece -> assertTrue(piece.getStyle().isObfuscated()
                && piece.getStyle().isStrikethrough() && piece.getStyle().isUnderlined() && piece.getStyle().isItalic()));
        // A '&' without a valid code stays as text, also a short or broken hex colour and a trailing '&'.
        assertEquals("Q&Z &x &#12345 &#12345G &", LegacyText.parse("Q&Z &x &#12345 &#12345G &").getString());
        // Each valid code is removed, hex colours included, while a '&' that starts no code is
        // kept. So &z stays, and &R, the upper-case reset, goes.
        assertEquals("[CLEARLAG]", LegacyText.stripFormatting("&7[&c&lCLEARLAG&7]"));
        assertEquals("[MODTOOLS] & &zok", LegacyText.stripFormatting("&7[&#E05A5A&lMODTOOLS&7] & &z&Rok"));
    }
}
