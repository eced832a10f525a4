/*
 * Edits module-wide auto-message settings. Each text field's responder writes its value into a
 * pending field, and buildContent seeds the widgets from those pending values, so a rebuild keeps
 * unsaved edits. toggleOrder flips pendingRandomOrder locally. The first build asks the server for
 * the settings, and onSettingsSync overwrites the pending values, the widgets and the countdown
 * end. save sends all five pending values in one message; interval and duration go as the raw text
 * typed, with no parsing here.
 */
package net.teldania.modtools.automessages.client;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.teldania.modtools.automessages.network.AutoMessagesNetworking;
import net.teldania.modtools.automessages.network.AutoMessagesSettingsSyncPayload;
import net.teldania.modtools.client.gui.ModToolsGuiScreen;
import net.teldania.modtools.client.gui.widget.PanelButton;
import net.teldania.modtools.network.NetworkValidation;
import net.teldania.modtools.util.DurationFormat;
import net.teldania.modtools.util.ModToolsMessages;

/**
 * Client: module-level auto-messages configuration — prefix, cycle interval,
 * display duration, playback order (sequential/random), a status line showing
 * the time until the next message, and a sound name with a preview button.
 */
public class AutoMessagesConfigScreen extends ModToolsGuiScreen {
    private static final int PANEL_WIDTH = 320;

    private static final int SIDE_MARGIN = 20;

    private static final int TOP_PADDING = 14;

    private static final int BOTTOM_PADDING = 14;

    private static final int LABEL_HEIGHT = 10;

    private static final int LABEL_GAP = 4;

    private static final int FIELD_HEIGHT = 18;

    private static final int SECTION_GAP = 12;

    private static final int HINT_HEIGHT = 9;

    private static final int HINT_GAP = 3;

    private static final int DIVIDER_GAP = 10;

    private static final int PREFIX_FIELD_WIDTH = 200;

    private static final int INTERVAL_FIELD_WIDTH = 90;

    private static final int DURATION_FIELD_WIDTH = 60;

    private static final int LISTEN_BUTTON_SIZE = FIELD_HEIGHT;

    private static final int LISTEN_BUTTON_GAP = 6;

    private static final int SAVE_BUTTON_WIDTH = 140;

    private static final int SAVE_BUTTON_HEIGHT = 20;

    private static final int ORDER_BUTTON_WIDTH = 110;

    private static final float HINT_SCALE = 0.8F;

    private static final String ICON_PREFIX = "☰";

    private static final String ICON_INTERVAL = "⚙";

    private static final String ICON_DURATION = "⏱";

    private static final String ICON_ORDER = "⇄";

    private static final String ICON_STATUS = "⚑";

    private static final String ICON_SOUND = "♪";

    private static final Style WHITE = Style.EMPTY.withColor(ChatFormatting.WHITE);

    private static final Style HIGHLIGHT = Style.EMPTY.withColor(ModToolsMessages.HIGHLIGHT_COLOR).withBold(true);

    private EditBox prefixField;

    private EditBox intervalField;

    private EditBox durationField;

    private EditBox soundField;

    private PanelButton orderButton;

    /**
     * The pending values are what the widgets show and what save sends; they stay empty until the
     * first sync or user edit.
     */
    private String pendingPrefix = "";

    private String pendingInterval = "";

    private String pendingDuration = "";

    private String pendingSound = "";

    private boolean pendingRandomOrder = false;

    /**
     * Set once the first settings request is sent, so later builds do not ask again.
     */
    private boolean settingsRequested;

    /**
     * End of the countdown, as an epoch time taken at the last sync, so the status line counts
     * down on every frame.
     */
    private long nextMessageAtMillis = 0L;

    private int prefixLabelY;

    private int intervalLabelY;

    private int intervalHintY;

    private int durationLabelY;

    private int durationHintY;

    private int orderLabelY;

    private int dividerY;

    private int statusLabelY;

    private int soundLabelY;

    public AutoMessagesConfigScreen(AutoMessagesScreen parent) {
        super(styledTitle("gui.modtools.common.configuration"), parent);
        panelWidth = PANEL_WIDTH;
        footerHeight = 18;
    }

    @Override
    protected int computePanelHeight() {
        // Label plus gap plus field: 10 + 4 + 18 = 32.
        int fieldStack = FIELD_HEIGHT + LABEL_HEIGHT + LABEL_GAP;
        // Mirrors the Y steps in buildContent, so changing one means changing the other. Sum: 44 +
        // 56 + 56 + 42 + 10 + 22 + 44 + 20 = 294, so contentHeight = 14 + 294 + 14 = 322 and the
        // panel is 28 + 322 + 18 + 4 = 372.
        int bodyHeight = (fieldStack + SECTION_GAP) // prefix
                + (fieldStack + HINT_GAP + HINT_HEIGHT + SECTION_GAP) // interval
                + (fieldStack + HINT_GAP + HINT_HEIGHT + SECTION_GAP) // display duration
                + (fieldStack + DIVIDER_GAP) // playback order
                + DIVIDER_GAP
                + (LABEL_HEIGHT + SECTION_GAP) // status
                + (fieldStack + SECTION_GAP) // sound
                + SAVE_BUTTON_HEIGHT;
        int contentHeight = TOP_PADDING + bodyHeight + BOTTOM_PADDING;
        return 28 + contentHeight + footerHeight + 4;
    }

    @Override
    protected void buildContent() {
        int leftX = left + SIDE_MARGIN;
        int centerX = left + panelWidth / 2;

        int y = contentTop() + TOP_PADDING;

        prefixLabelY = y;
        y += LABEL_HEIGHT + LABEL_GAP;
        // The length cap comes from NetworkValidation, and the responder keeps pendingPrefix in
        // step with each edit.
        prefixField = addTextField(leftX, y, PREFIX_FIELD_WIDTH, FIELD_HEIGHT,
                Component.translatable("gui.modtools.common.prefix"), NetworkValidation.MAX_PREFIX_LENGTH, pendingPrefix,
                v -> pendingPrefix = v);
        y += FIELD_HEIGHT + SECTION_GAP;

        intervalLabelY = y;
        y += LABEL_HEIGHT + LABEL_GAP;
        // The interval text is capped at 8 characters; the format is explained only by the hint
        // text drawn below it.
        intervalField = addTextField(leftX, y, INTERVAL_FIELD_WIDTH, FIELD_HEIGHT,
                Component.translatable("gui.modtools.common.interval"), 8, pendingInterval,
                v -> pendingInterval = v);
        y += FIELD_HEIGHT + HINT_GAP;
        intervalHintY = y;
        y += HINT_HEIGHT + SECTION_GAP;

        durationLabelY = y;
        y += LABEL_HEIGHT + LABEL_GAP;
        // The duration text is capped at 4 characters and, like the interval, sent as typed.
        durationField = addTextField(leftX, y, DURATION_FIELD_WIDTH, FIELD_HEIGHT,
                Component.translatable("gui.modtools.common.duration"), 4, pendingDuration,
                v -> pendingDuration = v);
        y += FIELD_HEIGHT + HINT_GAP;
        durationHintY = y;
        y += HINT_HEIGHT + SECTION_GAP;

        orderLabelY = y;
        y += LABEL_HEIGHT + LABEL_GAP;
        // The label reflects pendingRandomOrder at build time, so a rebuild keeps the toggled
        // choice.
        orderButton = addRenderableWidget(PanelButton.secondary(leftX, y,
                ORDER_BUTTON_WIDTH, FIELD_HEIGHT, orderButtonLabel(),
                b -> toggleOrder()));
        y += FIELD_HEIGHT + DIVIDER_GAP;

        dividerY = y;
        y += DIVIDER_GAP;

        statusLabelY = y;
        y += LABEL_HEIGHT + SECTION_GAP;

        soundLabelY = y;
        y += LABEL_HEIGHT + LABEL_GAP;
        // 320 - 40 - 18 - 6 = 256, so the field, the gap and the square preview button together
        // fill the 280 px inner width.
        int soundFieldWidth = panelWidth - SIDE_MARGIN * 2 - LISTEN_BUTTON_SIZE - LISTEN_BUTTON_GAP;
        soundField = addTextField(leftX, y, soundFieldWidth, FIELD_HEIGHT,
                Component.translatable("gui.modtools.common.sound"), NetworkValidation.MAX_SOUND_ID_LENGTH, pendingSound,
                v -> pendingSound = v);
        addRenderableWidget(PanelButton.secondary(leftX + soundFieldWidth + LISTEN_BUTTON_GAP, y,
                LISTEN_BUTTON_SIZE, FIELD_HEIGHT, Component.literal(ICON_SOUND),
                b -> playPreview()));
        y += FIELD_HEIGHT + SECTION_GAP;

        addRenderableWidget(PanelButton.of(centerX - SAVE_BUTTON_WIDTH / 2, y, SAVE_BUTTON_WIDTH,
                SAVE_BUTTON_HEIGHT, Component.translatable("gui.modtools.common.save"),
                b -> save()));

        // Until the server answers, the fields show the pending values, which start out empty.
        // Only the first build asks, so a rebuild keeps unsaved edits.
        if (!settingsRequested) {
            // The flag is set before the request goes out, so it is sent at most once per screen
            // instance.
            settingsRequested = true;
            AutoMessagesNetworking.sendSettingsRequest();
        }
    }

    /** Client: populate the editor with a server sync. */
    public void onSettingsSync(AutoMessagesSettingsSyncPayload payload) {
        // A sync replaces any unsaved edits. The method uses the widgets, so it relies on
        // buildContent having already run.
        this.pendingPrefix = payload.prefix();
        this.pendingInterval = payload.intervalLabel();
        this.pendingDuration = payload.displaySecondsLabel();
        this.pendingSound = payload.sound();
        this.pendingRandomOrder = payload.randomOrder();
        // The remaining time becomes an absolute end: now 1,000,000 plus 90,000 remaining gives
        // 1,090,000. renderContent measures from this on every frame, so the countdown advances
        // without further syncs.
        this.nextMessageAtMillis = System.currentTimeMillis() + payload.remainingMillis();
        prefixField.setValue(pendingPrefix);
        intervalField.setValue(pendingInterval);
        durationField.setValue(pendingDuration);
        soundField.setValue(pendingSound);
        // The order button's text is refreshed here because its label is not bound to
        // pendingRandomOrder.
        orderButton.setMessage(orderButtonLabel());
    }

    private Component orderButtonLabel() {
        return Component.literal(ICON_ORDER + " ").append(Component.translatable(pendingRandomOrder
                ? "gui.modtools.automessages.order_random"
                : "gui.modtools.automessages.order_sequential"));
    }

    private void toggleOrder() {
        // Only the local value and label change; the server learns the choice when save is
        // pressed.
        pendingRandomOrder = !pendingRandomOrder;
        orderButton.setMessage(orderButtonLabel());
    }

    private void playPreview() {
        playUiSound(pendingSound);
    }

    private void save() {
        // Argument order is prefix, interval, sound, duration, order, which differs from the
        // on-screen order; keep it aligned with sendSaveSettings.
        AutoMessagesNetworking.sendSaveSettings(pendingPrefix, pendingInterval, pendingSound,
                pendingDuration, pendingRandomOrder);
    }

    @Override
    protected void renderContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int leftX = left + SIDE_MARGIN;

        graphics.text(font, Component.literal(ICON_PREFIX + " ")
                .append(Component.translatable("gui.modtools.common.prefix_label")),
                leftX, prefixLabelY, 0xFFFFFFFF, false);

        graphics.text(font, Component.literal(ICON_INTERVAL + " ")
                .append(Component.translatable("gui.modtools.common.interval_label")),
                leftX, intervalLabelY, 0xFFFFFFFF, false);
        drawScaledString(graphics, Component.translatable("gui.modtools.automessages.interval_example"),
                leftX, intervalHintY, HINT_SCALE, COLOR_SUBTEXT);

        graphics.text(font, Component.literal(ICON_DURATION + " ")
                        .append(Component.translatable("gui.modtools.automessages.display_duration")),
                leftX, durationLabelY, 0xFFFFFFFF, false);
        drawScaledString(graphics, Component.translatable("gui.modtools.automessages.duration_example"),
                leftX, durationHintY, HINT_SCALE, COLOR_SUBTEXT);

        graphics.text(font, Component.literal(ICON_ORDER + " ")
                .append(Component.translatable("gui.modtools.automessages.playback_order")),
                leftX, orderLabelY, 0xFFFFFFFF, false);

        // Divider separating the editable settings above from the status line below.
        graphics.horizontalLine(leftX, left + panelWidth - SIDE_MARGIN, dividerY, COLOR_BORDER);

        // The label and text parts are white and the remaining time is bold in the highlight
        // colour, followed by a white period.
        Component status = Component.literal(ICON_STATUS + " ")
                .append(Component.translatable("gui.modtools.common.status_label").withStyle(WHITE))
                .append(Component.translatable("gui.modtools.automessages.next_message_in")
                        .withStyle(WHITE))
                .append(DurationFormat.remaining(nextMessageAtMillis)
                        .copy().withStyle(HIGHLIGHT))
                .append(Component.literal(".").withStyle(WHITE));
        graphics.text(font, status, leftX, statusLabelY, 0xFFFFFFFF, false);

        graphics.text(font, Component.literal(ICON_SOUND + " ")
                        .append(Component.translatable("gui.modtools.common.sound_label")),
                leftX, soundLabelY, 0xFFFFFFFF, false);
    }

}
