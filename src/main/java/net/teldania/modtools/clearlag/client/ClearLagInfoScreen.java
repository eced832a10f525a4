/*
 * Shows the time left until the next clear and the detected item count, and edits the clear
 * interval, message prefix and broadcast channel. buildContent lays out widgets from top to bottom
 * and stores the y of each text line in fields that renderContent reads, so the two must keep the
 * same order and x positions. Settings are requested once per instance and status on every build;
 * replies arrive through onSettingsSync and onStatusSync. Edits are held in the pending fields,
 * kept current by the text field listeners and the channel toggle, and reach the server only when
 * Save sends all three together.
 */
package net.teldania.modtools.clearlag.client;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.teldania.modtools.clearlag.network.ClearLagNetworking;
import net.teldania.modtools.clearlag.network.ClearLagSettingsSyncPayload;
import net.teldania.modtools.clearlag.network.ClearLagStatusSyncPayload;
import net.teldania.modtools.client.gui.ModToolsGuiScreen;
import net.teldania.modtools.client.gui.widget.PanelButton;
import net.teldania.modtools.network.GuiAction;
import net.teldania.modtools.network.NetworkValidation;
import net.teldania.modtools.util.DurationFormat;
import net.teldania.modtools.util.ModToolsMessages;

public class ClearLagInfoScreen extends ModToolsGuiScreen {

    private static final int PANEL_WIDTH = 300;
    private static final int SIDE_MARGIN = 20;
    private static final int TOP_PADDING = 14;
    private static final int BOTTOM_PADDING = 14;
    private static final int LABEL_HEIGHT = 10;
    private static final int LABEL_GAP = 4;
    private static final int FIELD_HEIGHT = 18;
    private static final int SECTION_GAP = 16;
    private static final int TITLE_SUBTITLE_GAP = 6;
    private static final int HINT_HEIGHT = 9;
    private static final int HINT_GAP = 3;
    private static final float HINT_SCALE = 0.8F;
    private static final int SAVE_BUTTON_WIDTH = 140;
    private static final int SAVE_BUTTON_HEIGHT = 20;
    private static final int DIVIDER_GAP = 12;
    private static final int DESC_LINE_HEIGHT = 10;
    private static final int DESC_GAP = 2;
    private static final int STATUS_LINE_HEIGHT = 12;
    private static final int STATUS_LINE_GAP = 6;
    private static final int FORCE_BUTTON_WIDTH = 140;
    private static final int FORCE_BUTTON_HEIGHT = 20;
    private static final int COLUMN_GAP = 10;
    private static final int PREFIX_FIELD_WIDTH = 200;
    private static final int INTERVAL_FIELD_WIDTH = 80;
    private static final int CHANNEL_BUTTON_WIDTH = 90;
    private static final int DIVIDER_WIDTH = 260;

    private static final String ICON_INTERVAL = "\u2699";
    private static final String ICON_PREFIX = "\u2630";
    private static final String ICON_CHANNEL = "\u21C4";
    private static final String ICON_TIME = "\u23F3";
    private static final String ICON_COUNT = "\u2692";

    private static final Style WHITE = Style.EMPTY.withColor(ChatFormatting.WHITE);

    private EditBox intervalField;
    private EditBox prefixField;
    private PanelButton channelButton;

    /**
     * Hold the values shown and saved; they stay at these defaults until the first settings reply.
     */
    private String pendingInterval = "";
    private String pendingPrefix = "";
    private boolean pendingUseActionBar = true;
    private boolean settingsRequested;
    /**
     * Zero until a status reply arrives.
     */
    private long endsAtMillis = 0L;
    private int itemCount = 0;

    private int statusTitleY;
    private int descLine1Y;
    private int descLine2Y;
    private int timeLineY;
    private int countLineY;
    private int dividerY;
    private int configTitleY;
    private int intervalLabelY;
    private int intervalHintY;
    private int prefixLabelY;

    public ClearLagInfoScreen(ClearLagScreen parent) {
        super(ModToolsGuiScreen.styledTitle("gui.modtools.clearlag.info_title"), parent);
        this.panelWidth = PANEL_WIDTH;
        this.footerHeight = 18;
    }

    @Override
    protected int computePanelHeight() {
        int contentHeight = 326;
        // The height is fixed: 28 + 326 + 18 + 4 = 376 pixels.
        return 28 + contentHeight + this.footerHeight + 4;
    }

    @Override
    protected void buildContent() {
        int centerX = this.left + this.panelWidth / 2;
        int prefixX = this.left + (this.panelWidth - PREFIX_FIELD_WIDTH) / 2;
        // The interval field, gap and channel button form one 180-pixel group, centred at left +
        // 60; the prefix field is centred at left + 50.
        int intervalGroupWidth = INTERVAL_FIELD_WIDTH + COLUMN_GAP + CHANNEL_BUTTON_WIDTH;
        int intervalX = this.left + (this.panelWidth - intervalGroupWidth) / 2;

        // Offsets from contentTop T: status title T+14, description lines T+30 and T+42, time
        // T+68, count T+86, force button T+114, divider T+146, config title T+158, prefix label
        // T+184, prefix field T+198, interval label T+232, interval field T+246, hint T+267, save
        // button T+292.
        int y = this.contentTop() + TOP_PADDING;

        this.statusTitleY = y;
        y += TITLE_SUBTITLE_GAP + LABEL_HEIGHT;

        this.descLine1Y = y;
        y += DESC_LINE_HEIGHT + DESC_GAP;
        this.descLine2Y = y;
        y += DESC_LINE_HEIGHT + SECTION_GAP;

        this.timeLineY = y;
        y += STATUS_LINE_HEIGHT + STATUS_LINE_GAP;
        this.countLineY = y;
        y += STATUS_LINE_HEIGHT + SECTION_GAP;

        this.addRenderableWidget(PanelButton.of(centerX - FORCE_BUTTON_WIDTH / 2, y,
                FORCE_BUTTON_WIDTH, FORCE_BUTTON_HEIGHT,
                Component.translatable("gui.modtools.clearlag.force_now"),
                b -> forceNow()));
        y += FORCE_BUTTON_HEIGHT + DIVIDER_GAP;

        this.dividerY = y;
        y += DIVIDER_GAP;

        this.configTitleY = y;
        y += LABEL_HEIGHT + SECTION_GAP;

        this.prefixLabelY = y;
        y += LABEL_HEIGHT + LABEL_GAP;
        // Max 128 characters. The listener keeps pendingPrefix in step so save sends the edited
        // text.
        this.prefixField = this.addTextField(prefixX, y, PREFIX_FIELD_WIDTH, FIELD_HEIGHT,
                Component.translatable("gui.modtools.common.prefix"), NetworkValidation.MAX_PREFIX_LENGTH, this.pendingPrefix,
                v -> this.pendingPrefix = v);
        y += FIELD_HEIGHT + SECTION_GAP;

        this.intervalLabelY = y;
        y += LABEL_HEIGHT + LABEL_GAP;

        int channelButtonX = intervalX + INTERVAL_FIELD_WIDTH + COLUMN_GAP;
        // The interval text is limited to 8 characters and sent as typed; this screen does not
        // parse it.
        this.intervalField = this.addTextField(intervalX, y, INTERVAL_FIELD_WIDTH, FIELD_HEIGHT,
                Component.translatable("gui.modtools.clearlag.interval"), 8, this.pendingInterval,
                v -> this.pendingInterval = v);
        this.channelButton = this.addRenderableWidget(PanelButton.secondary(channelButtonX, y,
                CHANNEL_BUTTON_WIDTH, FIELD_HEIGHT, this.channelLabel(), b -> toggleChannel()));
        y += FIELD_HEIGHT + HINT_GAP;

        this.intervalHintY = y;
        y += HINT_HEIGHT + SECTION_GAP;

        this.addRenderableWidget(PanelButton.of(centerX - SAVE_BUTTON_WIDTH / 2, y,
                SAVE_BUTTON_WIDTH, SAVE_BUTTON_HEIGHT,
                Component.translatable("gui.modtools.common.save"),
                b -> save()));

        // The status is asked on every build, the settings only on the first so a rebuild keeps
        // unsaved edits. Replies reach this screen only while it is the one shown.
        if (!settingsRequested) {
            settingsRequested = true;
            ClearLagNetworking.sendSettingsRequest();
        }
        ClearLagNetworking.sendStatusRequest();
    }

    public void onSettingsSync(ClearLagSettingsSyncPayload payload) {
        // Overwrites any unsaved edits with the server's values and updates the widgets built in
        // buildContent to match.
        this.pendingInterval = payload.intervalLabel();
        this.pendingPrefix = payload.prefix();
        this.pendingUseActionBar = payload.useActionBar();
        this.intervalField.setValue(this.pendingInterval);
        this.prefixField.setValue(this.pendingPrefix);
        this.channelButton.setMessage(this.channelLabel());
    }

    public void onStatusSync(ClearLagStatusSyncPayload payload) {
        // Stored as the epoch time the countdown ends, so each frame shows what is left of it.
        this.endsAtMillis = System.currentTimeMillis() + payload.remainingMillis();
        this.itemCount = payload.itemCount();
    }

    private Component channelLabel() {
        return Component.literal(ICON_CHANNEL + " ").append(Component.translatable(this.pendingUseActionBar
                ? "gui.modtools.broadcast.channel_actionbar"
                : "gui.modtools.broadcast.channel_chat"));
    }

    private void toggleChannel() {
        // Changes only the local choice; the server sees it only after Save.
        this.pendingUseActionBar = !this.pendingUseActionBar;
        this.channelButton.setMessage(this.channelLabel());
    }

    private void save() {
        // Sends all three pending values together, whether or not each one was edited.
        ClearLagNetworking.sendSaveSettings(this.pendingInterval, this.pendingPrefix, this.pendingUseActionBar);
    }

    private void forceNow() {
        // Uses the generic GUI action with empty arguments.
        sendAction(GuiAction.FORCE_CLEARLAG, "", "", "");
    }

    @Override
    protected void renderContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int centerX = this.left + this.panelWidth / 2;
        // Recomputes the same x positions as buildContent; change both together.
        int prefixX = this.left + (this.panelWidth - PREFIX_FIELD_WIDTH) / 2;
        int intervalGroupWidth = INTERVAL_FIELD_WIDTH + COLUMN_GAP + CHANNEL_BUTTON_WIDTH;
        int intervalX = this.left + (this.panelWidth - intervalGroupWidth) / 2;
        int dividerX = this.left + (this.panelWidth - DIVIDER_WIDTH) / 2;

        graphics.centeredText(this.font, Component.translatable("gui.modtools.clearlag.status_title"),
                centerX, this.statusTitleY, COLOR_TITLE);
        graphics.centeredText(this.font, Component.translatable("gui.modtools.clearlag.status_description_one"),
                centerX, this.descLine1Y, COLOR_SUBTEXT);
        graphics.centeredText(this.font, Component.translatable("gui.modtools.clearlag.status_description_two"),
                centerX, this.descLine2Y, COLOR_SUBTEXT);

        // remaining(...) is given an epoch time: the end taken at the last status sync.
        Component remaining = DurationFormat.remaining(this.endsAtMillis);
        Component timeLine = Component.literal(ICON_TIME + " ")
                .append(Component.translatable("gui.modtools.clearlag.remaining_label").withStyle(WHITE))
                .append(remaining.copy().withStyle(Style.EMPTY.withColor(ModToolsMessages.HIGHLIGHT_COLOR).withBold(true)));
        graphics.text(this.font, timeLine, this.left + SIDE_MARGIN, this.timeLineY, 0xFFFFFFFF, false);

        Component countLine = Component.literal(ICON_COUNT + " ")
                .append(Component.translatable("gui.modtools.clearlag.detected_label").withStyle(WHITE))
                .append(Component.literal(String.valueOf(this.itemCount))
                        .withStyle(Style.EMPTY.withColor(ModToolsMessages.HIGHLIGHT_COLOR).withBold(true)));
        graphics.text(this.font, countLine, this.left + SIDE_MARGIN, this.countLineY, 0xFFFFFFFF, false);

        graphics.horizontalLine(dividerX, dividerX + DIVIDER_WIDTH, this.dividerY, COLOR_BORDER);

        graphics.centeredText(this.font, Component.translatable("gui.modtools.common.configuration"),
                centerX, this.configTitleY, COLOR_TITLE);

        graphics.text(this.font,
                Component.literal(ICON_INTERVAL + " ").append(Component.translatable("gui.modtools.clearlag.interval_label")),
                intervalX, this.intervalLabelY, 0xFFFFFFFF, false);
        // The example hint is drawn at 0.8 scale in the 9-pixel row below the interval field.
        drawScaledString(graphics, Component.translatable("gui.modtools.clearlag.interval_example"),
                intervalX, this.intervalHintY, HINT_SCALE, COLOR_SUBTEXT);

        graphics.text(this.font,
                Component.literal(ICON_PREFIX + " ").append(Component.translatable("gui.modtools.common.prefix_label")),
                prefixX, this.prefixLabelY, 0xFFFFFFFF, false);
    }
}
