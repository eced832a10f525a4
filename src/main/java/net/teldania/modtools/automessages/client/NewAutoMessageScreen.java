/*
 * Lets a user type a new auto message, see it previewed under the server's current prefix, and
 * submit it as a GUI action. buildContent places the field and the submit button and stores the Y
 * positions that renderContent reads later, so it must run before any rendering. Each edit updates
 * pendingText and rebuilds the preview. The prefix starts empty and is filled in by onSettingsSync
 * once the server answers the settings request sent from buildContent.
 */
package net.teldania.modtools.automessages.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.teldania.modtools.automessages.network.AutoMessagesNetworking;
import net.teldania.modtools.automessages.network.AutoMessagesSettingsSyncPayload;
import net.teldania.modtools.client.gui.ModToolsGuiScreen;
import net.teldania.modtools.client.gui.widget.PanelButton;
import net.teldania.modtools.network.GuiAction;
import net.teldania.modtools.util.LegacyText;

public class NewAutoMessageScreen extends ModToolsGuiScreen {
    private static final int PANEL_WIDTH = 320;
    private static final int SIDE_MARGIN = 20;
    private static final int TOP_PADDING = 14;
    private static final int BOTTOM_PADDING = 14;
    private static final int LABEL_HEIGHT = 10;
    private static final int LABEL_GAP = 4;
    private static final int FIELD_HEIGHT = 18;
    private static final int SECTION_GAP = 14;
    private static final int PREVIEW_LABEL_GAP = 10;
    private static final int PREVIEW_LINE_HEIGHT = 10;
    private static final int MAX_PREVIEW_LINES = 6;
    private static final int PREVIEW_PADDING_X = 14;
    private static final int PREVIEW_PADDING_Y = 8;
    private static final int SUBMIT_BUTTON_WIDTH = 120;
    private static final int SUBMIT_BUTTON_HEIGHT = 20;

    private static final String ICON_MESSAGE = "\u270e";
    private static final String ICON_PREVIEW = "\u25c8";

    private EditBox messageField;
    /**
     * Kept apart from the field and passed back as the field's initial value, so typed text
     * survives when buildContent runs again.
     */
    private String pendingText = "";
    /**
     * Stays empty until onSettingsSync delivers the server's prefix, so the first preview shows
     * the message alone.
     */
    private String currentPrefix = "";

    /**
     * Holds the prefix lines, one blank line, then the message lines; refreshPreview replaces the
     * whole list each time.
     */
    private List<FormattedCharSequence> previewLines = List.of();
    private int messageLabelY;
    private int previewLabelY;
    private int previewBoxTopY;
    private int previewBoxHeight;

    public NewAutoMessageScreen(AutoMessagesScreen parent) {
        super(Component.translatable("gui.modtools.automessages.new_title").withStyle(ChatFormatting.BOLD), parent);
        this.panelWidth = PANEL_WIDTH;
        this.footerHeight = 18;
    }

    @Override
    protected int computePanelHeight() {
        // Must mirror the stacking in buildContent. Worked through: the box is 8*2 + 10*6 = 76,
        // the content is 14+14+18+14+20+76+14+20+14 = 204, and the panel is 28 + 204 + 18 (footer)
        // + 4 = 254.
        int previewBoxHeight = PREVIEW_PADDING_Y * 2 + PREVIEW_LINE_HEIGHT * MAX_PREVIEW_LINES;
        int contentHeight = TOP_PADDING + (LABEL_HEIGHT + LABEL_GAP) + FIELD_HEIGHT
                + SECTION_GAP + (LABEL_HEIGHT + PREVIEW_LABEL_GAP) + previewBoxHeight
                + SECTION_GAP + SUBMIT_BUTTON_HEIGHT + BOTTOM_PADDING;
        return 28 + contentHeight + footerHeight + 4;
    }

    @Override
    protected void buildContent() {
        int leftX = left + SIDE_MARGIN;
        int fieldWidth = panelWidth - (SIDE_MARGIN * 2);
        int centerX = left + panelWidth / 2;

        // y steps down through the same gaps that computePanelHeight adds up, so a change to any
        // spacing constant must hold in both places.
        int y = contentTop() + TOP_PADDING;
        messageLabelY = y;
        y += LABEL_HEIGHT + LABEL_GAP;

        // Limits input to 256 characters; the responder keeps pendingText and the preview in step
        // with every edit.
        messageField = addTextField(leftX, y, fieldWidth, FIELD_HEIGHT,
                Component.translatable("gui.modtools.common.message"), 256, pendingText, value -> {
                    pendingText = value;
                    refreshPreview();
                });
        y += FIELD_HEIGHT + SECTION_GAP;

        previewLabelY = y;
        y += LABEL_HEIGHT + PREVIEW_LABEL_GAP;
        previewBoxHeight = PREVIEW_PADDING_Y * 2 + PREVIEW_LINE_HEIGHT * MAX_PREVIEW_LINES;
        previewBoxTopY = y;
        y += previewBoxHeight + SECTION_GAP;

        addRenderableWidget(PanelButton.of(
                centerX - SUBMIT_BUTTON_WIDTH / 2, y, SUBMIT_BUTTON_WIDTH, SUBMIT_BUTTON_HEIGHT,
                Component.translatable("gui.modtools.automessages.add"), b -> submit()));

        // The prefix arrives later through onSettingsSync, so the preview drawn here uses whatever
        // prefix is already held.
        AutoMessagesNetworking.sendSettingsRequest();
        refreshPreview();
    }

    /**
     * Only the prefix from the payload is used; the preview is rebuilt right away with the current
     * text.
     */
    public void onSettingsSync(AutoMessagesSettingsSyncPayload payload) {
        currentPrefix = payload.prefix();
        refreshPreview();
    }

    private void refreshPreview() {
        List<FormattedCharSequence> lines = new ArrayList<>();
        lines.addAll(font.split(LegacyText.parse(currentPrefix), 190));
        lines.add(FormattedCharSequence.EMPTY);

        // The budget is whatever remains after the prefix and the blank line. A prefix that wraps
        // to 2 lines uses 3, which leaves 3. The floor of 1 keeps one message line even when the
        // prefix fills the box, so the total can exceed MAX_PREVIEW_LINES.
        int messageLineBudget = Math.max(1, MAX_PREVIEW_LINES - lines.size());
        // The leading "&f" makes the message start in white unless the text carries its own codes.
        List<FormattedCharSequence> messageLines = font.split(LegacyText.parse("&f" + pendingText), 190);
        if (messageLines.size() > messageLineBudget) {
            // Only wrapped text that overflows the budget is swapped for the truncateToLines
            // result, which is built from the raw text.
            messageLines = truncateToLines(pendingText, messageLineBudget, 190);
        }
        lines.addAll(messageLines);
        previewLines = lines;
    }

    private void submit() {
        // Whitespace-only input is ignored, and the trimmed text is what gets sent.
        String text = pendingText.trim();
        if (text.isEmpty()) {
            return;
        }
        sendAction(GuiAction.ADD_AUTO_MESSAGE, text, "", "");
        pendingText = "";
        messageField.setValue("");
        refreshPreview();
    }

    @Override
    protected void renderContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Recomputed with the same formulas as in buildContent, so labels line up with the
        // widgets.
        int leftX = left + SIDE_MARGIN;
        int centerX = left + panelWidth / 2;

        graphics.text(font, Component.literal(ICON_MESSAGE + " ").append(
                Component.translatable("gui.modtools.common.message_label")),
                leftX, messageLabelY, COLOR_SUBTEXT, false);

        graphics.text(font, Component.literal(ICON_PREVIEW + " ").append(
                Component.translatable("gui.modtools.common.preview")),
                leftX, previewLabelY, COLOR_SUBTEXT, false);
        // The box width equals the message field width, and the box's top and height come from the
        // values stored in buildContent.
        renderPreviewBox(graphics, previewLines, centerX, previewBoxTopY, previewBoxHeight,
                panelWidth - (SIDE_MARGIN * 2), PREVIEW_PADDING_X, PREVIEW_LINE_HEIGHT);
    }
}
