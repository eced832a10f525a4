// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphicsExtractor: draws nothing, but records every draw request of a frame.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;

public class GuiGraphicsExtractor {
    /** A text draw: the plain string, its anchor (left x, or centre x when centered) and ARGB colour. */
    public record TextDraw(String text, int x, int y, int color, boolean centered) {
    }

    /** A filled rectangle from (x1, y1) to (x2, y2); horizontal and vertical lines are recorded as fills too. */
    public record Fill(int x1, int y1, int x2, int y2, int color) {
    }

    public record Outline(int x, int y, int width, int height, int color) {
    }

    public record ItemDraw(ItemStack stack, int x, int y) {
    }

    public record FaceDraw(PlayerSkin skin, int x, int y, int size) {
    }

    /** The tooltip asked for this frame: its lines (the item's name for an item tooltip), the item if any, and where. */
    public record Tooltip(List<Component> lines, ItemStack stack, int x, int y) {
    }

    public final List<TextDraw> texts = new ArrayList<>();
    public final List<Fill> fills = new ArrayList<>();
    public final List<Outline> outlines = new ArrayList<>();
    public final List<ItemDraw> items = new ArrayList<>();
    public final List<FaceDraw> faces = new ArrayList<>();
    /** The last tooltip set for the next frame, or null. */
    public Tooltip tooltip;

    private final int width;
    private final int height;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        fills.add(new Fill(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color));
    }

    public void outline(int x, int y, int width, int height, int color) {
        outlines.add(new Outline(x, y, width, height, color));
    }

    public void horizontalLine(int x1, int x2, int y, int color) {
        fill(Math.min(x1, x2), y, Math.max(x1, x2) + 1, y + 1, color);
    }

    public void verticalLine(int x, int y1, int y2, int color) {
        fill(x, Math.min(y1, y2), x + 1, Math.max(y1, y2) + 1, color);
    }

    public void text(Font font, String text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(new TextDraw(text, x, y, color, false));
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        texts.add(new TextDraw(text.getString(), x, y, color, false));
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        texts.add(new TextDraw(text.getString(), x, y, color, false));
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        texts.add(new TextDraw(text, x, y, color, true));
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        texts.add(new TextDraw(text.getString(), x, y, color, true));
    }

    public void centeredText(Font font, FormattedCharSequence text, int x, int y, int color) {
        texts.add(new TextDraw(text.getString(), x, y, color, true));
    }

    public void item(ItemStack stack, int x, int y) {
        items.add(new ItemDraw(stack, x, y));
    }

    /** The count and durability bar of an item; nothing to record beyond the item itself. */
    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
    }

    /** Used by PlayerFaceExtractor. */
    public void face(PlayerSkin skin, int x, int y, int size) {
        faces.add(new FaceDraw(skin, x, y, size));
    }

    public void setTooltipForNextFrame(Font font, List<Component> lines, Optional<?> image, int x, int y) {
        tooltip = new Tooltip(List.copyOf(lines), null, x, y);
    }

    public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) {
        tooltip = new Tooltip(List.of(stack.getHoverName()), stack, x, y);
    }

    /** The plain strings of all text draws, in order. */
    public List<String> textStrings() {
        return texts.stream().map(TextDraw::text).toList();
    }
}
