/*
 * Client form for editing the broadcast settings. It lays out four text fields, a sound preview
 * button and a save button, and on the first build asks the server for the current settings;
 * onSettingsSync then fills the fields from the reply. Each field writes its text into a pending
 * string, and fields are recreated from those strings, so a rebuild keeps what was typed. Save
 * sends the four raw strings, and durations are not parsed or checked here. Label positions
 * recorded in buildContent are reused by renderContent, so rendering depends on a prior build.
 */
package net.teldania.modtools.broadcast.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.teldania.modtools.broadcast.network.BroadcastNetworking;
import net.teldania.modtools.broadcast.network.BroadcastSettingsSyncPayload;
import net.teldania.modtools.client.gui.ModToolsGuiScreen;
import net.teldania.modtools.client.gui.widget.PanelButton;
import net.teldania.modtools.network.NetworkValidation;

public class BroadcastConfigScreen extends ModToolsGuiScreen {
    private static final int PANEL_WIDTH   = 320;
    private static final int SIDE_MARGIN   = 20;
    private static final int TOP_PADDING   = 14;
    private static final int BOTTOM_PADDING = 14;
    private static final int LABEL_HEIGHT  = 10;
    private static final int LABEL_GAP     = 4;
    private static final int FIELD_HEIGHT  = 18;
    private static final int SECTION_GAP   = 16;    // blank space between sections
    private static final int LISTEN_BUTTON_SIZE = 18;
    private static final int LISTEN_BUTTON_GAP  = 6;
    private static final int SAVE_BUTTON_WIDTH  = 140;
    private static final int SAVE_BUTTON_HEIGHT = 20;
    private static final int HINT_HEIGHT       = 9;
    private static final int HINT_GAP          = 3;
    private static final float HINT_SCALE      = 0.8f;
    private static final int DURATION_FIELD_WIDTH = 60;
    private static final int DURATION_COLUMN_GAP  = 24;
    private static final String ICON_PREFIX = "☰";
    private static final String ICON_SOUND  = "♪";
    private static final String ICON_DURATION = "⏱";

    /**
     * Widget references kept so that onSettingsSync can push server values into the visible
     * fields.
     */
    private EditBox  prefixField;
    private EditBox  soundField;
    private EditBox  actionBarDurationField;
    private EditBox  titleDurationField;
    /**
     * Start values for the fields and the exact text that save sends; empty until the first sync
     * arrives.
     */
    private String   pendingPrefix                = "";
    private String   pendingSound                 = "";
    private String   pendingActionBarDuration     = "";
    private String   pendingTitleDuration         = "";
    private boolean  settingsRequested;
    /**
     * Y positions recorded by buildContent and read by renderContent to place labels and hints.
     */
    private int prefixLabelY;
    private int soundLabelY;
    private int durationLabelY;
    private int durationHintY;

    public BroadcastConfigScreen(BroadcastScreen parent) {
        super(styledTitle("gui.modtools.common.configuration"), parent);
        this.panelWidth  = PANEL_WIDTH;
        this.footerHeight = 18;
    }

    @Override
    protected int computePanelHeight() {
        // With these constants the content is 14 + 48 + 48 + 60 + 20 + 14 = 204 pixels; each term
        // must match a step in buildContent, or the save button drifts out of the panel.
        int contentHeight = TOP_PADDING
                + LABEL_HEIGHT + LABEL_GAP + FIELD_HEIGHT + SECTION_GAP     // Prefix
                + LABEL_HEIGHT + LABEL_GAP + FIELD_HEIGHT + SECTION_GAP     // Sound
                + LABEL_HEIGHT + LABEL_GAP + FIELD_HEIGHT + HINT_GAP + HINT_HEIGHT + SECTION_GAP // Duration
                + SAVE_BUTTON_HEIGHT
                + BOTTOM_PADDING;
        // With footerHeight 18, the panel is 28 + 204 + 18 + 4 = 254 pixels tall.
        return 28 + contentHeight + footerHeight + 4;
    }

    @Override
    protected void buildContent() {
        int leftX     = left + SIDE_MARGIN;
        int centerX   = left + panelWidth / 2;
        int fieldWidth = panelWidth - SIDE_MARGIN * 2;
        int y         = contentTop() + TOP_PADDING;

        // — Prefix —
        prefixLabelY = y;
        y += LABEL_HEIGHT + LABEL_GAP;
        this.prefixField = addTextField(leftX, y, fieldWidth, FIELD_HEIGHT,
                Component.translatable("gui.modtools.common.prefix"), NetworkValidation.MAX_PREFIX_LENGTH, pendingPrefix,
                value -> pendingPrefix = value);
        y += FIELD_HEIGHT + SECTION_GAP;

        // — Sound (field + preview button) —
        soundLabelY = y;
        y += LABEL_HEIGHT + LABEL_GAP;
        // Narrows the field to leave room for the square preview button: 280 − 18 − 6 = 256 with
        // the 320-wide panel and 20-pixel margins.
        int soundFieldWidth = fieldWidth - LISTEN_BUTTON_SIZE - LISTEN_BUTTON_GAP;
        this.soundField = addTextField(leftX, y, soundFieldWidth, FIELD_HEIGHT,
                Component.translatable("gui.modtools.common.sound"), NetworkValidation.MAX_SOUND_ID_LENGTH, pendingSound,
                value -> pendingSound = value);
        // The button is LISTEN_BUTTON_SIZE square, the same as FIELD_HEIGHT, so it lines up with
        // the sound field.
        this.addRenderableWidget(PanelButton.secondary(
                leftX + soundFieldWidth + LISTEN_BUTTON_GAP, y,
                LISTEN_BUTTON_SIZE, LISTEN_BUTTON_SIZE, Component.literal(ICON_SOUND),
                b -> playPreview()));
        y += FIELD_HEIGHT + SECTION_GAP;

        // — Duration column 1: Action bar —
        durationLabelY = y;
        y += LABEL_HEIGHT + LABEL_GAP;
        int column1X = leftX;
        // The title column starts 84 pixels right of the first column (60 field width plus 24
        // gap), on the same row.
        int column2X = leftX + DURATION_FIELD_WIDTH + DURATION_COLUMN_GAP;
        // Duration text is capped at 4 characters, so labels like "6s" fit.
        actionBarDurationField = addTextField(column1X, y, DURATION_FIELD_WIDTH, FIELD_HEIGHT,
                Component.translatable("gui.modtools.broadcast.actionbar_duration"), 4, pendingActionBarDuration,
                value -> pendingActionBarDuration = value);
        // — Duration column 2: Title (same row as action bar) —
        titleDurationField = addTextField(column2X, y, DURATION_FIELD_WIDTH, FIELD_HEIGHT,
                Component.translatable("gui.modtools.broadcast.title_duration"), 4, pendingTitleDuration,
                value -> pendingTitleDuration = value);
        // The hint row sits HINT_GAP below the shared duration row and spans both columns' y.
        y += FIELD_HEIGHT + HINT_GAP;
        durationHintY = y;
        y += HINT_HEIGHT + SECTION_GAP;

        // — Save button (centered below both columns) —
        this.addRenderableWidget(PanelButton.of(centerX - SAVE_BUTTON_WIDTH / 2, y,
                SAVE_BUTTON_WIDTH, SAVE_BUTTON_HEIGHT,
                Component.translatable("gui.modtools.common.save"), b -> save()));

        // The request is sent after every field exists, because onSettingsSync writes straight
        // into all four. Only the first build sends it, so a rebuild keeps unsaved edits.
        if (!settingsRequested) {
            settingsRequested = true;
            BroadcastNetworking.sendSettingsRequest();
        }
    }

    /**
     * Overwrites any unsaved edits with the server's values. Calling it before buildContent has
     * created all four fields would hit null references.
     */
    public void onSettingsSync(BroadcastSettingsSyncPayload payload) {
        this.pendingPrefix   = payload.prefix();
        this.pendingSound    = payload.sound();
        this.pendingActionBarDuration = payload.actionBarSecondsLabel();
        this.pendingTitleDuration = payload.titleSecondsLabel();
        this.prefixField.setValue(pendingPrefix);
        this.soundField.setValue(pendingSound);
        this.actionBarDurationField.setValue(pendingActionBarDuration);
        this.titleDurationField.setValue(pendingTitleDuration);
    }

    private void playPreview() {
        // Previews the text as typed, so an unsaved sound id can be heard before saving.
        playUiSound(pendingSound);
    }

    private void save() {
        // Sends the strings exactly as typed; nothing is parsed or range-checked on this side.
        BroadcastNetworking.sendSaveSettings(
                pendingPrefix, pendingSound, pendingActionBarDuration, pendingTitleDuration);
    }

    @Override
    protected void renderContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        final int leftX = left + SIDE_MARGIN;

        // Labels are drawn at the y values recorded during the last buildContent.
        graphics.text(this.font, Component.literal(ICON_PREFIX + " ").append(Component.translatable("gui.modtools.common.prefix_label")),
                leftX, prefixLabelY, 0xFFFFFFFF, false);
        graphics.text(this.font, Component.literal(ICON_SOUND + " ").append(Component.translatable("gui.modtools.common.sound_label")),
                leftX, soundLabelY, 0xFFFFFFFF, false);

        int column1X = leftX;
        int column2X = leftX + DURATION_FIELD_WIDTH + DURATION_COLUMN_GAP;
        graphics.text(this.font, Component.literal(ICON_DURATION + " ").append(Component.translatable("gui.modtools.broadcast.actionbar_label")),
                column1X, durationLabelY, 0xFFFFFFFF, false);
        // Example hints are drawn at HINT_SCALE 0.8 under each duration column, in the subtext
        // color.
        drawScaledString(graphics, Component.translatable("gui.modtools.broadcast.actionbar_example"),
                column1X, durationHintY, HINT_SCALE, COLOR_SUBTEXT);

        graphics.text(this.font, Component.literal(ICON_DURATION + " ").append(Component.translatable("gui.modtools.broadcast.title_label")),
                column2X, durationLabelY, 0xFFFFFFFF, false);
        drawScaledString(graphics, Component.translatable("gui.modtools.broadcast.title_example"),
                column2X, durationHintY, HINT_SCALE, COLOR_SUBTEXT);
    }
}
