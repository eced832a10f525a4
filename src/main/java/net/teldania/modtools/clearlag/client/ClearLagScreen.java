/*
 * Clearlag submenu that shows a centered prompt above three stacked buttons. The buttons open the
 * information, source list and recovery screens, each with this screen as parent.
 */
package net.teldania.modtools.clearlag.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.teldania.modtools.client.gui.HubScreen;
import net.teldania.modtools.client.gui.ModToolsGuiScreen;
import net.teldania.modtools.client.gui.widget.PanelButton;

/**
 * ClearLag 二级菜单 Screen：聚合「信息」「刷物列表」「恢复」。
 * 通过 {@link net.teldania.modtools.client.gui.HubScreen} 进入。
 */
public class ClearLagScreen extends ModToolsGuiScreen {

    private static final int BUTTON_WIDTH = 150;
    private static final int BUTTON_HEIGHT = 20;
    private static final int ROW_GAP = 8;
    private static final int TOP_PADDING = 16;
    private static final int BOTTOM_PADDING = 16;
    private static final int SUBTITLE_HEIGHT = 10;
    private static final int SUBTITLE_GAP = 14;

    private static final int PANEL_WIDTH = 300;

    private int subtitleY;

    public ClearLagScreen(HubScreen parent) {
        super(styledTitle("gui.modtools.clearlag.title"), parent);
        this.panelWidth = PANEL_WIDTH;
        this.footerHeight = 22;
    }

    /**
     * Content is 16 + 10 + 14 + three 20-pixel buttons + two 8-pixel gaps + 16 = 132 pixels;
     * adding 28, the 22-pixel footer and 4 makes the panel 186 pixels high.
     */
    @Override
    protected int computePanelHeight() {
        int contentHeight = TOP_PADDING + SUBTITLE_HEIGHT + SUBTITLE_GAP
                + BUTTON_HEIGHT + ROW_GAP + BUTTON_HEIGHT
                + ROW_GAP + BUTTON_HEIGHT + BOTTOM_PADDING;
        return 28 + contentHeight + footerHeight + 4;
    }

    @Override
    protected void buildContent() {
        int centerX = left + panelWidth / 2;
        int x = centerX - BUTTON_WIDTH / 2;
        int y = contentTop() + TOP_PADDING;

        // Remembered so that renderContent draws the prompt where the layout reserved it; the
        // first button starts 24 pixels lower.
        subtitleY = y;
        y += SUBTITLE_HEIGHT + SUBTITLE_GAP;

        addRenderableWidget(PanelButton.of(x, y, BUTTON_WIDTH, BUTTON_HEIGHT,
                Component.translatable("gui.modtools.clearlag.information"),
                b -> Minecraft.getInstance().gui.setScreen(new ClearLagInfoScreen(this))));
        // Each row moves down 28 pixels: button height plus gap.
        y += BUTTON_HEIGHT + ROW_GAP;

        addRenderableWidget(PanelButton.of(x, y, BUTTON_WIDTH, BUTTON_HEIGHT,
                Component.translatable("gui.modtools.clearlag.source_list"),
                b -> Minecraft.getInstance().gui.setScreen(new ClearLagSourceListScreen(this))));
        y += BUTTON_HEIGHT + ROW_GAP;

        addRenderableWidget(PanelButton.of(x, y, BUTTON_WIDTH, BUTTON_HEIGHT,
                Component.translatable("gui.modtools.clearlag.recovery"),
                b -> Minecraft.getInstance().gui.setScreen(new ClearLagRecoveryScreen(this))));
    }

    @Override
    protected void renderContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int centerX = left + panelWidth / 2;
        graphics.centeredText(font,
                Component.translatable("gui.modtools.common.select_option"),
                centerX, subtitleY, COLOR_SUBTEXT);
    }
}
