/*
 * Builds the top-level menu. It shows a column of buttons that open the moderation, auto-messages,
 * broadcast and clear-lag screens, each given this screen as its parent, then a divider and a
 * reload button that sends GuiAction.RELOAD. buildContent lays everything out top to bottom with a
 * running y cursor and stores the heading and divider positions in fields. renderContent reads
 * those fields each frame to draw text, so buildContent must run before the first render or
 * everything is drawn at y zero.
 */
package net.teldania.modtools.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.teldania.modtools.automessages.client.AutoMessagesScreen;
import net.teldania.modtools.broadcast.client.BroadcastScreen;
import net.teldania.modtools.clearlag.client.ClearLagScreen;
import net.teldania.modtools.client.gui.widget.PanelButton;
import net.teldania.modtools.moderation.client.ModerationScreen;
import net.teldania.modtools.network.GuiAction;

public class HubScreen extends ModToolsGuiScreen {
    private static final int BUTTON_WIDTH = 150;
    private static final int ROW_GAP = 6;
    private static final int SUBTITLE_LINE_GAP = 2;
    private static final int TEXT_TO_BUTTON_GAP = 12;
    private static final int DIVIDER_GAP = 12;
    private static final int TOP_PADDING = 10;
    private static final int BOTTOM_PADDING = 10;
    private static final int DIVIDER_WIDTH = 170;
    private static final int SIDE_MARGIN = 20;
    private static final int PANEL_WIDTH = 210;

    /**
     * These row heights advance the layout cursor. ROW_MODULE_BUTTON matches the 20-pixel button
     * height passed to PanelButton.of, so the two must change together.
     */
    private static final int HUB_FOOTER_HEIGHT = 20;
    private static final int ROW_MODULE_BUTTON = 20;
    private static final int ROW_TEXT_LINE = 10;
    private static final int ROW_DIVIDER = 20;

    /**
     * These y positions are written only by buildContent and read by renderContent.
     */
    private int optionsTitleY;
    private int optionsSubtitleLine1Y;
    private int optionsSubtitleLine2Y;
    private int dividerY;
    private int configTitleY;
    private int configSubtitleLine1Y;
    private int configSubtitleLine2Y;

    /**
     * Panel width and footer height are assigned after super returns, so they replace whatever
     * values the base constructor set.
     */
    public HubScreen() {
        super(styledTitle("gui.modtools.hub.title"), null);
        this.panelWidth = PANEL_WIDTH;
        this.footerHeight = HUB_FOOTER_HEIGHT;
    }

    /**
     * The height is fixed, not summed from the layout: 28 + 280 + 20 + 4 gives 332. buildContent
     * actually uses 272 pixels (10 padding, 50 of heading text, three 26-pixel button rows, two
     * 32-pixel gaps, 50 more of text and a 20-pixel button), leaving 8 spare. Adding a row means
     * raising the 280 by hand.
     */
    @Override
    protected int computePanelHeight() {
        int contentHeight = 280;
        return 28 + contentHeight + footerHeight + 4;
    }

    @Override
    protected void buildContent() {
        // This centres the 150-wide buttons: with a 210-wide panel, centerX is left + 105 and x is
        // left + 30.
        int centerX = left + panelWidth / 2;
        int x = centerX - BUTTON_WIDTH / 2;
        int y = contentTop() + TOP_PADDING;

        optionsTitleY = y;
        // Each step adds a row height plus a gap, so every element starts where the previous one's
        // spacing ends.
        y += ROW_TEXT_LINE + ROW_GAP;
        optionsSubtitleLine1Y = y;
        y += ROW_TEXT_LINE + SUBTITLE_LINE_GAP;
        optionsSubtitleLine2Y = y;
        y += ROW_TEXT_LINE + TEXT_TO_BUTTON_GAP;
        addRenderableWidget(
                PanelButton.of(
                        x, y, BUTTON_WIDTH, 20,
                        Component.translatable("gui.modtools.hub.moderation"),
                        b -> Minecraft.getInstance().gui.setScreen(new ModerationScreen(this))));
        y += ROW_MODULE_BUTTON + ROW_GAP;

        addRenderableWidget(
                PanelButton.of(
                        x, y, BUTTON_WIDTH, 20,
                        Component.translatable("gui.modtools.hub.automessages"),
                        b -> Minecraft.getInstance().gui.setScreen(new AutoMessagesScreen(this))));
        y += ROW_MODULE_BUTTON + ROW_GAP;

        addRenderableWidget(
                PanelButton.of(
                        x, y, BUTTON_WIDTH, 20,
                        Component.translatable("gui.modtools.hub.broadcast"),
                        b -> Minecraft.getInstance().gui.setScreen(new BroadcastScreen(this))));
        y += ROW_MODULE_BUTTON + ROW_GAP;

        addRenderableWidget(
                PanelButton.of(
                        x, y, BUTTON_WIDTH, 20,
                        Component.translatable("gui.modtools.hub.clearlag"),
                        b -> Minecraft.getInstance().gui.setScreen(new ClearLagScreen(this))));
        // After the last module button the cursor skips 32 pixels (ROW_DIVIDER + DIVIDER_GAP)
        // instead of a normal 26-pixel button row.
        y += ROW_DIVIDER + DIVIDER_GAP;

        // The divider sits 10 pixels past the cursor, which then advances another 32. That leaves
        // 22 pixels between the clear-lag button's bottom and the divider, and 22 more to the
        // configuration heading, so the line is centred in the gap.
        dividerY = y + 10;
        y += ROW_DIVIDER + DIVIDER_GAP;

        configTitleY = y;
        y += ROW_TEXT_LINE + ROW_GAP;
        configSubtitleLine1Y = y;
        y += ROW_TEXT_LINE + SUBTITLE_LINE_GAP;
        configSubtitleLine2Y = y;
        y += ROW_TEXT_LINE + TEXT_TO_BUTTON_GAP;
        addRenderableWidget(
                PanelButton.of(x, y, BUTTON_WIDTH, 20,
                        Component.translatable("gui.modtools.hub.reload"),
                        b -> sendAction(GuiAction.RELOAD)));
    }

    /**
     * Only text and the divider are drawn here, since the buttons added in buildContent render
     * themselves as widgets. centerX is recomputed the same way as in buildContent, so the text
     * lines up with the buttons.
     */
    @Override
    protected void renderContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int centerX = left + panelWidth / 2;
        graphics.centeredText(font, Component.translatable("gui.modtools.hub.options"),
                centerX, optionsTitleY, COLOR_TITLE);
        graphics.centeredText(font, Component.translatable("gui.modtools.hub.select_option_line_one"),
                centerX, optionsSubtitleLine1Y, COLOR_SUBTEXT);
        graphics.centeredText(font, Component.translatable("gui.modtools.hub.select_option_line_two"),
                centerX, optionsSubtitleLine2Y, COLOR_SUBTEXT);

        // The 170-pixel divider spans 85 pixels on each side of centerX, which leaves it 20 pixels
        // in from each edge of the 210-wide panel.
        int dividerLeft = centerX - DIVIDER_WIDTH / 2;
        int dividerRight = dividerLeft + DIVIDER_WIDTH;
        graphics.horizontalLine(dividerLeft, dividerRight, dividerY, COLOR_BORDER);

        graphics.centeredText(font, Component.translatable("gui.modtools.hub.configurations"),
                centerX, configTitleY, COLOR_TITLE);
        graphics.centeredText(font, Component.translatable("gui.modtools.hub.reload_description_line_one"),
                centerX, configSubtitleLine1Y, COLOR_SUBTEXT);
        graphics.centeredText(font, Component.translatable("gui.modtools.hub.reload_description_line_two"),
                centerX, configSubtitleLine2Y, COLOR_SUBTEXT);
    }
}
