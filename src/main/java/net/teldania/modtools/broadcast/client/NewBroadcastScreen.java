/*
 * A form screen that lets a moderator pick one of three broadcast channels, type a message of up
 * to 256 characters, preview it under the server's prefix and send it to the server as a GUI
 * action. buildContent lays the widgets out from top to bottom and records the label and preview
 * box positions in fields, which renderContent later uses for drawing. buildContent also asks the
 * server for the broadcast settings. The reply reaches onSettingsSync, which stores the prefix and
 * rebuilds the cached preview lines, as does every edit of the message. computePanelHeight adds up
 * the same layout constants as buildContent, so the two must change together.
 */
package net.teldania.modtools.broadcast.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.teldania.modtools.broadcast.BroadcastService.Channel;
import net.teldania.modtools.broadcast.network.BroadcastNetworking;
import net.teldania.modtools.broadcast.network.BroadcastSettingsSyncPayload;
import net.teldania.modtools.client.gui.ModToolsGuiScreen;
import net.teldania.modtools.client.gui.widget.PanelButton;
import net.teldania.modtools.network.GuiAction;
import net.teldania.modtools.util.LegacyText;

public class NewBroadcastScreen extends ModToolsGuiScreen {
    // Diseño del panel.
    private static final int PANEL_WIDTH = 320;
    private static final int SIDE_MARGIN = 20;
    private static final int TOP_PADDING = 14;
    private static final int BOTTOM_PADDING = 14;
    private static final int LABEL_HEIGHT = 10;
    private static final int LABEL_GAP = 4;
    private static final int FIELD_HEIGHT = 18;
    private static final int SECTION_GAP = 16;
    private static final int DEST_BUTTON_HEIGHT = 18;
    private static final int DEST_BUTTON_GAP = 6;
    private static final int PREVIEW_LABEL_GAP = 8;
    private static final int PREVIEW_LINE_HEIGHT = 10;
    /**
     * Message lines beyond this count in the preview are replaced by a truncated wrap;
     * TOTAL_PREVIEW_LINES only sizes the box, giving 8*2 + 6*10 = 76 pixels.
     */
    private static final int MAX_MESSAGE_LINES = 4;
    private static final int TOTAL_PREVIEW_LINES = 6;
    private static final int PREVIEW_PADDING_X = 14;
    private static final int PREVIEW_PADDING_Y = 8;
    private static final int SEND_BUTTON_WIDTH = 130;
    private static final int SEND_BUTTON_HEIGHT = 20;
    /**
     * Drawn in front of the destination label in renderContent.
     */
    private static final String ICON_DEST = "◉";

    private EditBox messageField;
    private PanelButton chatButton;
    private PanelButton actionBarButton;
    private PanelButton titleButton;
    /**
     * Starts on CHAT; it drives both the radio markers on the three buttons and the channel id
     * sent by send.
     */
    private Channel selectedChannel = Channel.CHAT;
    /**
     * Kept in step with the edit box by its responder and passed back as the field's initial value
     * when the field is built.
     */
    private String pendingMessage = "";
    /**
     * Empty until the server's settings sync arrives, so the first preview shows only the blank
     * separator line and the message.
     */
    private String currentPrefix = "";
    private List<FormattedCharSequence> previewLines = List.of();
    /**
     * These Y positions are set by buildContent and read by renderContent; they are meaningless
     * before the first build.
     */
    private int destLabelY;
    private int messageLabelY;
    private int previewLabelY;
    private int previewBoxTopY;
    private int previewBoxHeight;

    public NewBroadcastScreen(BroadcastScreen parent) {
        super(Component.translatable("gui.modtools.broadcast.new_title").withStyle(ChatFormatting.BOLD), parent);
        this.panelWidth = PANEL_WIDTH;
        this.footerHeight = 18;
    }

    @Override
    protected int computePanelHeight() {
        // Same box height as buildContent computes (76). The content adds up to 254, so with the
        // footer of 18 the panel is 28 + 254 + 18 + 4 = 304 pixels tall.
        int previewBoxHeight = PREVIEW_PADDING_Y * 2 + TOTAL_PREVIEW_LINES * PREVIEW_LINE_HEIGHT;
        int contentHeight = TOP_PADDING + LABEL_HEIGHT + LABEL_GAP + DEST_BUTTON_HEIGHT + SECTION_GAP + LABEL_HEIGHT + LABEL_GAP + FIELD_HEIGHT + SECTION_GAP + LABEL_HEIGHT + PREVIEW_LABEL_GAP + previewBoxHeight + SECTION_GAP + SEND_BUTTON_HEIGHT + BOTTOM_PADDING;
        return 28 + contentHeight + footerHeight + 4;
    }

    @Override
    protected void buildContent() {
        int leftX = left + SIDE_MARGIN;
        int centerX = left + panelWidth / 2;
        int fieldWidth = panelWidth - SIDE_MARGIN * 2;
        int y = contentTop() + TOP_PADDING;

        // Selector de canal (ocupa todo el ancho disponible repartido en 3).
        destLabelY = y;
        y += LABEL_HEIGHT + LABEL_GAP;

        // With a 280 pixel field width: (280 - 2*6) / 3 = 89 after integer division, so the three
        // buttons span 3*89 + 12 = 279 pixels and leave one pixel spare.
        int destButtonWidth = (fieldWidth - DEST_BUTTON_GAP * 2) / 3;
        chatButton = addRenderableWidget(PanelButton.secondary(
            leftX,
            y,
            destButtonWidth,
            DEST_BUTTON_HEIGHT,
            destLabel("gui.modtools.broadcast.channel_chat", Channel.CHAT),
            button -> selectChannel(Channel.CHAT)
        ));
        actionBarButton = addRenderableWidget(PanelButton.secondary(
            leftX + destButtonWidth + DEST_BUTTON_GAP,
            y,
            destButtonWidth,
            DEST_BUTTON_HEIGHT,
            destLabel("gui.modtools.broadcast.channel_actionbar", Channel.ACTION_BAR),
            button -> selectChannel(Channel.ACTION_BAR)
        ));
        // The third button starts two button widths plus two gaps in: leftX + (89 + 6) * 2 = leftX
        // + 190.
        titleButton = addRenderableWidget(PanelButton.secondary(
            leftX + (destButtonWidth + DEST_BUTTON_GAP) * 2,
            y,
            destButtonWidth,
            DEST_BUTTON_HEIGHT,
            destLabel("gui.modtools.broadcast.channel_title", Channel.TITLE),
            button -> selectChannel(Channel.TITLE)
        ));
        y += DEST_BUTTON_HEIGHT + SECTION_GAP;

        // Mensaje.
        messageLabelY = y;
        y += LABEL_HEIGHT + LABEL_GAP;
        // Each keystroke stores the new text and rebuilds the preview right away; the field
        // accepts at most 256 characters.
        messageField = addTextField(leftX, y, fieldWidth, FIELD_HEIGHT, Component.translatable("gui.modtools.common.message"), 256, pendingMessage, value -> {
            pendingMessage = value;
            refreshPreview();
        });
        y += FIELD_HEIGHT + SECTION_GAP;

        // Previsualización.
        previewLabelY = y;
        y += LABEL_HEIGHT + PREVIEW_LABEL_GAP;
        previewBoxHeight = PREVIEW_PADDING_Y * 2 + TOTAL_PREVIEW_LINES * PREVIEW_LINE_HEIGHT;
        previewBoxTopY = y;
        y += previewBoxHeight + SECTION_GAP;

        // Enviar.
        addRenderableWidget(PanelButton.of(
            centerX - SEND_BUTTON_WIDTH / 2,
            y,
            SEND_BUTTON_WIDTH,
            SEND_BUTTON_HEIGHT,
            Component.translatable("gui.modtools.broadcast.send"),
            button -> send()
        ));

        // Pedimos la configuracion al servidor para la previsualizacion.
        BroadcastNetworking.sendSettingsRequest();
        // Must run after the three buttons exist, because it calls setMessage on each of them.
        updateDestButtons();
        refreshPreview();
    }

    /**
     * Only the prefix is taken from the sync; sound and duration labels are ignored here. Players
     * without the permission receive all-empty settings, so their preview has no prefix.
     */
    public void onSettingsSync(BroadcastSettingsSyncPayload payload) {
        currentPrefix = payload.prefix();
        refreshPreview();
    }

    private Component destLabel(String key, Channel channel) {
        // A filled circle marks the selected channel and a hollow one the others; the label is
        // rebuilt each time because it captures the selection at call time.
        return Component.literal((selectedChannel == channel ? "● " : "○ ")).append(Component.translatable(key));
    }

    /**
     * The preview does not depend on the channel, so only the button labels are refreshed.
     */
    private void selectChannel(Channel channel) {
        selectedChannel = channel;
        updateDestButtons();
    }

    /**
     * All three labels are reset, so the marker moves off the previously selected button.
     */
    private void updateDestButtons() {
        chatButton.setMessage(destLabel("gui.modtools.broadcast.channel_chat", Channel.CHAT));
        actionBarButton.setMessage(destLabel("gui.modtools.broadcast.channel_actionbar", Channel.ACTION_BAR));
        titleButton.setMessage(destLabel("gui.modtools.broadcast.channel_title", Channel.TITLE));
    }

    /**
     * Builds the preview as the prefix wrapped at 190 pixels, one empty line, then the message
     * wrapped at the same width. "&f" is put in front of the message so it starts in white, as the
     * server does when it displays it.
     */
    private void refreshPreview() {
        List<FormattedCharSequence> lines = new ArrayList<>();
        lines.addAll(font.split(LegacyText.parse(currentPrefix), 190));
        lines.add(FormattedCharSequence.EMPTY);
        List<FormattedCharSequence> messageLines = font.split(LegacyText.parse("&f" + pendingMessage), 190);
        if (messageLines.size() > MAX_MESSAGE_LINES) {
            // Over four wrapped lines, the raw message (without "&f") goes to truncateToLines with
            // the same limits.
            messageLines = truncateToLines(pendingMessage, MAX_MESSAGE_LINES, 190);
        }
        lines.addAll(messageLines);
        previewLines = lines;
    }

    /**
     * Whitespace-only or empty messages are dropped without feedback. Otherwise the trimmed text
     * goes out with the selected channel's id, and the screen stays open.
     */
    private void send() {
        String text = pendingMessage.trim();
        if (text.isEmpty()) {
            return;
        }
        sendAction(GuiAction.SEND_BROADCAST, selectedChannel.id(), text, "");
    }

    @Override
    protected void renderContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int leftX = left + SIDE_MARGIN;
        int centerX = left + panelWidth / 2;

        graphics.text(font, Component.literal(ICON_DEST + " ").append(Component.translatable("gui.modtools.broadcast.destination")), leftX, destLabelY, 0xFFFFFFFF, false);
        graphics.text(font, Component.translatable("gui.modtools.common.message_label"), leftX, messageLabelY, 0xFFFFFFFF, false);
        graphics.text(font, Component.translatable("gui.modtools.common.preview"), leftX, previewLabelY, 0xFFFFFFFF, false);
        // The preview box is as wide as the message field (320 - 2*20 = 280) and centered on the
        // panel.
        renderPreviewBox(graphics, previewLines, centerX, previewBoxTopY, previewBoxHeight, panelWidth - SIDE_MARGIN * 2, PREVIEW_PADDING_X, PREVIEW_LINE_HEIGHT);
    }
}
