package net.teldania.modtools.client.gui.widget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.network.chat.Component;

/**
 * The button used on every ModTools panel, drawn in the panel colours instead of the vanilla
 * button texture. {@link #of} is for main actions, {@link #secondary} for back, pagers and
 * toggles.
 */
public class PanelButton extends AbstractButton {

    // Same values as the panel colours in ModToolsGuiScreen, so buttons match the panel they sit on.
    private static final int COLOR_HEADER = 0xFF3B0A0E;
    private static final int COLOR_BORDER = 0xFF8B1A1F;
    private static final int COLOR_TEXT = 0xFFFFFFFF;
    private static final int COLOR_SUBTEXT = 0xFFB0AFAF;
    // Same hover fill as the suggestion rows of SuggestingTextField.
    private static final int COLOR_HOVER = 0xFF4A2226;
    private static final int COLOR_DISABLED_FILL = 0xFF1E1A1A;
    private static final int COLOR_DISABLED_BORDER = 0xFF4A3A3B;
    private static final int COLOR_DISABLED_TEXT = 0xFF6E6A6A;

    /** Action run when the button is pressed; it receives the pressed button. */
    @FunctionalInterface
    public interface OnPress {
        void onPress(PanelButton button);
    }

    private final OnPress onPress;
    private final boolean primary;

    private PanelButton(int x, int y, int width, int height, Component label, OnPress onPress, boolean primary) {
        super(x, y, width, height, label);
        this.onPress = onPress;
        this.primary = primary;
    }

    /** A main action (open a module, Save, Send, Confirm): filled with the header colour. */
    public static PanelButton of(int x, int y, int width, int height, Component label, OnPress onPress) {
        return new PanelButton(x, y, width, height, label, onPress, true);
    }

    /** A lesser action (back, pagers, toggles, cancel): only outlined, filled while hovered. */
    public static PanelButton secondary(int x, int y, int width, int height, Component label, OnPress onPress) {
        return new PanelButton(x, y, width, height, label, onPress, false);
    }

    @Override
    public void onPress() {
        this.onPress.onPress(this);
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        // An inactive button never shows hover, so it reads as dimmed whatever the mouse does.
        boolean hovered = this.active && isHovered(mouseX, mouseY);

        int fill;
        int border;
        int text;
        if (!this.active) {
            fill = COLOR_DISABLED_FILL;
            border = COLOR_DISABLED_BORDER;
            text = COLOR_DISABLED_TEXT;
        } else if (hovered) {
            fill = COLOR_HOVER;
            border = COLOR_BORDER;
            text = COLOR_TEXT;
        } else {
            // 0 means no fill: a secondary button at rest is just its outline.
            fill = this.primary ? COLOR_HEADER : 0;
            border = COLOR_BORDER;
            text = this.primary ? COLOR_TEXT : COLOR_SUBTEXT;
        }

        if (fill != 0) {
            graphics.fill(x, y, x + this.width, y + this.height, fill);
        }
        graphics.outline(x, y, this.width, this.height, border);
        Font font = Minecraft.getInstance().font;
        // The label is centred on the button; (height - 8) / 2 puts an 8 px glyph row in the
        // middle, e.g. 6 px down on a 20 px button.
        graphics.centeredText(font, getMessage(), x + this.width / 2, y + (this.height - 8) / 2, text);
    }
}
