/*
 * Menu for the auto-message feature, opened from the hub screen. It draws a centred subtitle above
 * three stacked, centred buttons. Each button opens a new instance of the new-message, list or
 * configuration screen, with this menu passed as its parent.
 */
package net.teldania.modtools.automessages.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.teldania.modtools.client.gui.HubScreen;
import net.teldania.modtools.client.gui.ModToolsGuiScreen;
import net.teldania.modtools.client.gui.widget.PanelButton;

/**
 * Client: the "Auto Messages" feature menu. Three buttons lead to the
 * new-message, message-list and configuration screens.
 */
public class AutoMessagesScreen extends ModToolsGuiScreen {
    private static final int BUTTON_WIDTH = 150;

    private static final int BUTTON_HEIGHT = 20;

    private static final int ROW_GAP = 8;

    private static final int TOP_PADDING = 16;

    private static final int BOTTOM_PADDING = 16;

    private static final int SUBTITLE_HEIGHT = 10;

    private static final int SUBTITLE_GAP = 14;

    private static final int PANEL_WIDTH = 300;

    private int subtitleY;

    public AutoMessagesScreen(HubScreen parent) {
        super(styledTitle("gui.modtools.automessages.title"), parent);
        panelWidth = PANEL_WIDTH;
        footerHeight = 22;
    }

    @Override
    protected int computePanelHeight() {
        // 16 + 10 + 14 + 3 * 20 + 2 * 8 + 16 = 132, so the panel is 28 + 132 + 22 + 4 = 186.
        int contentHeight = TOP_PADDING + SUBTITLE_HEIGHT + SUBTITLE_GAP
                + 3 * BUTTON_HEIGHT + 2 * ROW_GAP + BOTTOM_PADDING;
        return 28 + contentHeight + footerHeight + 4;
    }

    @Override
    protected void buildContent() {
        int centerX = left + panelWidth / 2;
        // The buttons are centred: x = centerX - 75 for the 150 px width.
        int x = centerX - BUTTON_WIDTH / 2;

        int y = contentTop() + TOP_PADDING;
        subtitleY = y;
        y += SUBTITLE_HEIGHT + SUBTITLE_GAP;

        addRenderableWidget(PanelButton.of(x, y, BUTTON_WIDTH, BUTTON_HEIGHT,
                Component.translatable("gui.modtools.automessages.new_message"),
                b -> Minecraft.getInstance().gui.setScreen(new NewAutoMessageScreen(this))));
        y += BUTTON_HEIGHT + ROW_GAP;

        addRenderableWidget(PanelButton.of(x, y, BUTTON_WIDTH, BUTTON_HEIGHT,
                Component.translatable("gui.modtools.automessages.message_list"),
                b -> Minecraft.getInstance().gui.setScreen(new AutoMessageListScreen(this))));
        y += BUTTON_HEIGHT + ROW_GAP;

        addRenderableWidget(PanelButton.of(x, y, BUTTON_WIDTH, BUTTON_HEIGHT,
                Component.translatable("gui.modtools.common.configuration_button"),
                b -> Minecraft.getInstance().gui.setScreen(new AutoMessagesConfigScreen(this))));
    }

    @Override
    protected void renderContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int centerX = left + panelWidth / 2;
        // The subtitle is drawn at the Y position saved in buildContent, above the first button.
        graphics.centeredText(font, Component.translatable("gui.modtools.common.select_option"),
                centerX, subtitleY, COLOR_SUBTEXT);
    }
}
