/*
 * Entry menu of the broadcast section: a subtitle and two centered buttons, one opening
 * NewBroadcastScreen and one opening BroadcastConfigScreen, each given this screen as parent.
 * buildContent records the subtitle's y so that renderContent can draw it there.
 */
package net.teldania.modtools.broadcast.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.teldania.modtools.client.gui.HubScreen;
import net.teldania.modtools.client.gui.ModToolsGuiScreen;
import net.teldania.modtools.client.gui.widget.PanelButton;

public class BroadcastScreen extends ModToolsGuiScreen {
    private static final int BUTTON_WIDTH       = 150;
    private static final int BUTTON_HEIGHT      = 20;
    private static final int ROW_GAP            = 8;
    private static final int TOP_PADDING        = 16;
    private static final int BOTTOM_PADDING     = 16;
    private static final int SUBTITLE_HEIGHT    = 10;
    private static final int SUBTITLE_GAP       = 14;
    private static final int PANEL_WIDTH        = 300;

    private int subtitleY;

    public BroadcastScreen(HubScreen parent) {
        super(styledTitle("gui.modtools.broadcast.title"), parent);
        this.panelWidth  = PANEL_WIDTH;
        this.footerHeight = 22;
    }

    @Override
    protected int computePanelHeight() {
        // Adds up to 16 + 10 + 14 + 20 + 8 + 20 + 16 = 104 pixels, mirroring the steps in
        // buildContent.
        int contentHeight = TOP_PADDING
                + SUBTITLE_HEIGHT + SUBTITLE_GAP
                + BUTTON_HEIGHT + ROW_GAP
                + BUTTON_HEIGHT + BOTTOM_PADDING;
        // With footerHeight 22, the panel is 28 + 104 + 22 + 4 = 158 pixels tall.
        return 28 + contentHeight + footerHeight + 4;
    }

    @Override
    protected void buildContent() {
        int centerX = left + panelWidth / 2;
        // Both buttons share this x, which centers the 150-wide buttons on the panel midline.
        int x = centerX - BUTTON_WIDTH / 2;
        int y = contentTop() + TOP_PADDING;

        this.subtitleY = y;
        y += SUBTITLE_HEIGHT + SUBTITLE_GAP;

        this.addRenderableWidget(PanelButton.of(x, y, BUTTON_WIDTH, BUTTON_HEIGHT,
                Component.translatable("gui.modtools.broadcast.new_message"),
                b -> Minecraft.getInstance().gui.setScreen(new NewBroadcastScreen(this))));
        y += BUTTON_HEIGHT + ROW_GAP;
        this.addRenderableWidget(PanelButton.of(x, y, BUTTON_WIDTH, BUTTON_HEIGHT,
                Component.translatable("gui.modtools.common.configuration_button"),
                b -> Minecraft.getInstance().gui.setScreen(new BroadcastConfigScreen(this))));
    }

    @Override
    protected void renderContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int centerX = left + panelWidth / 2;
        // Drawn at the y recorded by the most recent buildContent.
        graphics.centeredText(this.font, Component.translatable("gui.modtools.common.select_option"),
                centerX, subtitleY, COLOR_SUBTEXT);
    }
}
