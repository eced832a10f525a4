/*
 * Shows one server-paged list of stored clear snapshots with an archive size summary, and lets the
 * player open any snapshot in the recovery screen. The first buildContent requests page 0. The
 * reply arrives through onHistorySync, which replaces all page state and calls repositionElements
 * so height, rows and buttons are laid out again for the new row count. Each frame, renderContent
 * records the bounds of every Open button in openHits, and mouseClicked tests clicks against those
 * bounds, so only buttons drawn in the latest frame respond. The pager buttons send page requests
 * and wait for the next sync.
 */
package net.teldania.modtools.clearlag.client;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.teldania.modtools.clearlag.network.ClearLagHistoryEntryData;
import net.teldania.modtools.clearlag.network.ClearLagHistorySyncPayload;
import net.teldania.modtools.clearlag.network.ClearLagRecoveryNetworking;
import net.teldania.modtools.client.gui.ModToolsGuiScreen;
import net.teldania.modtools.client.gui.widget.PanelButton;

public final class ClearLagHistoryScreen extends ModToolsGuiScreen {

    /**
     * Caps the rows counted for panel height and pager placement; renderContent itself draws every
     * entry received.
     */
    private static final int MAX_ROWS = 6;
    private static final int ROW_HEIGHT = 34;
    private static final int ROW_GAP = 6;
    private static final int SIDE_MARGIN = 18;
    private static final int OPEN_WIDTH = 52;
    private static final int OPEN_HEIGHT = 20;
    private static final int STATUS_TEXT_GAP = 14;
    private static final int STATUS_BADGE_WIDTH = 56;
    private static final int STATUS_BADGE_HEIGHT = 14;
    private static final int EMPTY_PANEL_HEIGHT = 124;
    private static final int ROWS_OFFSET = 64;
    private static final int BOTTOM_PADDING = 14;
    private static final int PAGINATION_GAP = 6;
    /**
     * Short date with medium time, in the client's system time zone.
     */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter
            .ofLocalizedDateTime(FormatStyle.SHORT, FormatStyle.MEDIUM)
            .withZone(ZoneId.systemDefault());

    /**
     * Rebuilt every frame by renderEntry and read by mouseClicked.
     */
    private final List<OpenHit> openHits = new ArrayList<>();
    private List<ClearLagHistoryEntryData> entries = List.of();
    private boolean loading = true;
    private boolean requestSent;
    private int page;
    /**
     * Kept at least 1 by onHistorySync, so the page label and next button never see zero pages.
     */
    private int totalPages = 1;
    private int totalSnapshots;
    private long archiveSizeBytes;
    private long archiveMaxBytes;
    /**
     * Set in buildContent and read while rendering, so rows and the page label line up with the
     * pager buttons.
     */
    private int rowsY;
    private int controlsY;
    private PanelButton previousButton;
    private PanelButton nextButton;

    public ClearLagHistoryScreen(ModToolsGuiScreen parent) {
        super(styledTitle("gui.modtools.clearlag.history_title"), parent);
        this.panelWidth = 340;
        this.footerHeight = 24;
    }

    @Override
    protected int computePanelHeight() {
        // Before the first reply, or with an empty page, a fixed height leaves room for the
        // loading or empty message.
        if (this.loading || this.entries.isEmpty()) {
            return EMPTY_PANEL_HEIGHT;
        }
        int visibleRows = Math.min(MAX_ROWS, this.entries.size());
        // Example with six rows and several pages: 6*34 + 5*6 = 234, contentEnd = 64 + 234 + 6 +
        // 18 = 322, height = 322 + 14 + 24 = 360.
        int rowsHeight = visibleRows * ROW_HEIGHT + Math.max(0, visibleRows - 1) * ROW_GAP;
        int contentEnd = ROWS_OFFSET + rowsHeight;
        if (this.totalPages > 1) {
            // room for the pagination buttons
            contentEnd += PAGINATION_GAP + 18;
        }
        return contentEnd + BOTTOM_PADDING + this.footerHeight;
    }

    @Override
    protected void buildContent() {
        this.rowsY = this.top + ROWS_OFFSET;
        int visibleRows = Math.min(MAX_ROWS, this.entries.size());
        int rowsHeight = visibleRows * ROW_HEIGHT + Math.max(0, visibleRows - 1) * ROW_GAP;
        // Matches the space reserved in computePanelHeight; with no entries, rowsHeight is 0, so
        // the pager sits 6 pixels below rowsY.
        this.controlsY = this.rowsY + rowsHeight + PAGINATION_GAP;
        this.previousButton = this.addRenderableWidget(PanelButton.secondary(this.left + SIDE_MARGIN, this.controlsY, 38, 18,
                Component.literal("<"), button -> this.requestPage(this.page - 1)));
        this.nextButton = this.addRenderableWidget(PanelButton.secondary(this.left + this.panelWidth - SIDE_MARGIN - 38,
                this.controlsY, 38, 18, Component.literal(">"), button -> this.requestPage(this.page + 1)));
        this.updateButtons();
        // buildContent runs again on every reposition, including the one after each sync; without
        // this flag, every reply would send another page-0 request.
        if (!this.requestSent) {
            this.requestSent = true;
            this.requestPage(0);
        }
    }

    public void onHistorySync(ClearLagHistorySyncPayload payload) {
        this.page = payload.page();
        this.totalPages = Math.max(1, payload.totalPages());
        this.totalSnapshots = payload.totalSnapshots();
        this.archiveSizeBytes = payload.archiveSizeBytes();
        this.archiveMaxBytes = payload.archiveMaxBytes();
        this.entries = List.copyOf(payload.entries());
        this.loading = false;
        // Rebuilds the layout so the panel height and pager follow the new entry count and page
        // values.
        this.repositionElements();
    }

    @Override
    protected void renderContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Cleared first so hit areas from an earlier page or layout cannot catch clicks.
        this.openHits.clear();
        int centerX = this.left + this.panelWidth / 2;
        if (this.loading) {
            int contentCenterY = (this.contentTop() + this.contentBottom()) / 2;
            graphics.centeredText(this.font, Component.translatable(
                    "gui.modtools.clearlag.history_loading"), centerX, contentCenterY - 4, COLOR_SUBTEXT);
        } else {
            Component summary = Component.translatable("gui.modtools.clearlag.history_summary",
                    this.totalSnapshots,
                    formatBytes(this.archiveSizeBytes),
                    formatBytes(this.archiveMaxBytes));
            graphics.centeredText(this.font, summary, centerX, this.contentTop() + 8, COLOR_SUBTEXT);
        }

        if (!this.loading && this.entries.isEmpty()) {
            graphics.centeredText(this.font, Component.translatable("gui.modtools.clearlag.history_empty"),
                    centerX, this.contentTop() + 34, COLOR_SUBTEXT);
        } else if (!this.loading) {
            int entryWidth = this.calculateEntryWidth();
            int y = this.rowsY;
            for (ClearLagHistoryEntryData entry : this.entries) {
                this.renderEntry(graphics, entry, entryWidth, y, mouseX, mouseY);
                // Each row starts 40 pixels below the previous one, matching the spacing used for
                // height.
                y += ROW_HEIGHT + ROW_GAP;
            }
        }

        // Run each frame so button visibility and enabled state follow the page values from the
        // latest sync.
        this.updateButtons();
        if (this.totalPages > 1) {
            graphics.centeredText(this.font, Component.translatable("gui.modtools.common.page",
                    this.page + 1, this.totalPages), centerX, this.controlsY + 5, COLOR_SUBTEXT);
        }
    }

    private void renderEntry(GuiGraphicsExtractor graphics, ClearLagHistoryEntryData entry,
            int width, int y, int mouseX, int mouseY) {
        int x = this.left + (this.panelWidth - width) / 2;
        // The Open button is right-aligned 8 pixels inside the row, and the status badge sits 8
        // pixels to its left.
        int openX = x + width - 8 - OPEN_WIDTH;
        int openY = y + 7;
        graphics.fill(x, y, x + width, y + ROW_HEIGHT, 0xFF222222);
        graphics.outline(x, y, width, ROW_HEIGHT, 0xFF4A4A4A);
        String createdAt = DATE_FORMAT.format(java.time.Instant.ofEpochMilli(entry.createdAtMillis()));
        graphics.text(this.font, createdAt, x + 9, y + 5, 0xFFE8E8E8, false);
        Component detail = Component.translatable("gui.modtools.clearlag.history_row",
                entry.stackCount(), entry.itemCount(), entry.omittedStacks());
        int statusX = openX - 8 - STATUS_BADGE_WIDTH;
        int availableTextWidth = statusX - STATUS_TEXT_GAP - (x + 9);
        // Example with width 280: openX = x+220, statusX = x+156, available = 133; a 200-pixel
        // detail line gets scale min(0.75, 0.665) = 0.665.
        float detailScale = Math.min(0.75F, (float) availableTextWidth / Math.max(1, this.font.width(detail)));
        drawScaledString(graphics, detail, x + 9, y + 20, detailScale, COLOR_SUBTEXT);
        // Forced clears get an amber badge and automatic ones a green badge; the three colours are
        // fill, outline and text.
        this.renderStatusBadge(graphics, Component.translatable(entry.forced()
                        ? "gui.modtools.clearlag.history_forced"
                        : "gui.modtools.clearlag.history_automatic"),
                statusX, y + 10, STATUS_BADGE_WIDTH, STATUS_BADGE_HEIGHT,
                entry.forced() ? 0xFF352708 : 0xFF17321F,
                entry.forced() ? 0xFF9A6900 : 0xFF3E7D50,
                entry.forced() ? 0xFFFFB000 : 0xFF7EDC91);

        boolean hovered = mouseX >= openX && mouseX < openX + OPEN_WIDTH
                && mouseY >= openY && mouseY < openY + OPEN_HEIGHT;
        graphics.fill(openX, openY, openX + OPEN_WIDTH, openY + OPEN_HEIGHT,
                hovered ? 0xFF6B1A1F : 0xFF3A1618);
        graphics.outline(openX, openY, OPEN_WIDTH, OPEN_HEIGHT,
                hovered ? 0xFF8B1A1F : 0xFF552126);
        graphics.centeredText(this.font, Component.translatable("gui.modtools.clearlag.history_open"),
                openX + OPEN_WIDTH / 2, openY + 6, 0xFFFFFFFF);
        // Links these bounds to the snapshot id that mouseClicked opens.
        this.openHits.add(new OpenHit(openX, openY, OPEN_WIDTH, OPEN_HEIGHT, entry.id()));
    }

    private int calculateEntryWidth() {
        int textBlockWidth = 0;
        for (ClearLagHistoryEntryData entry : this.entries) {
            String createdAt = DATE_FORMAT.format(java.time.Instant.ofEpochMilli(entry.createdAtMillis()));
            Component detail = Component.translatable("gui.modtools.clearlag.history_row",
                    entry.stackCount(), entry.itemCount(), entry.omittedStacks());
            textBlockWidth = Math.max(textBlockWidth, Math.max(this.font.width(createdAt),
                    Math.round(this.font.width(detail) * 0.75F)));
        }
        // Example: a 100-pixel text block needs 9+100+14+56+8+52+8 = 247, which is raised to 280;
        // the result never exceeds 340 - 36 = 304.
        int requiredWidth = 9 + textBlockWidth + STATUS_TEXT_GAP
                + STATUS_BADGE_WIDTH + 8 + OPEN_WIDTH + 8;
        return Math.min(this.panelWidth - SIDE_MARGIN * 2, Math.max(280, requiredWidth));
    }

    @Override
    public boolean mouseClicked(net.minecraft.client.input.MouseButtonEvent event, boolean doubleClick) {
        double mouseX = virtualMouseX(event.x());
        double mouseY = virtualMouseY(event.y());
        // Only the left button opens snapshots; every other click falls through to the base
        // screen.
        if (event.button() == 0) {
            for (OpenHit hit : this.openHits) {
                if (mouseX >= hit.x() && mouseX < hit.x() + hit.width()
                        && mouseY >= hit.y() && mouseY < hit.y() + hit.height()) {
                    // Passes this screen as the parent of the archived recovery view.
                    Minecraft.getInstance().gui.setScreen(ClearLagRecoveryScreen.archived(this, hit.snapshotId()));
                    return true;
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    private void requestPage(int requestedPage) {
        // Only negative pages are clamped here; past the last page, the next button is already
        // disabled by updateButtons.
        ClearLagRecoveryNetworking.sendHistoryRequest(Math.max(0, requestedPage));
    }

    private void updateButtons() {
        // Null until buildContent has run, which is also when nextButton is set.
        if (this.previousButton != null) {
            boolean paginated = this.totalPages > 1;
            this.previousButton.visible = paginated;
            this.nextButton.visible = paginated;
            this.previousButton.active = this.page > 0;
            this.nextButton.active = this.page + 1 < this.totalPages;
        }
    }

    /**
     * Uses binary units with one decimal and a ROOT locale dot: 1536 gives "1.5 KiB", and 3145728
     * gives "3.0 MiB".
     */
    private static String formatBytes(long bytes) {
        if (bytes < 1024L) {
            return bytes + " B";
        }
        double kib = bytes / 1024.0D;
        if (kib < 1024.0D) {
            return String.format(Locale.ROOT, "%.1f KiB", kib);
        }
        return String.format(Locale.ROOT, "%.1f MiB", kib / 1024.0D);
    }

    @Override
    public void removed() {
        // Resetting the flag lets the next build of this same instance, for example on returning
        // from a snapshot, ask for page 0 again.
        this.requestSent = false;
        super.removed();
    }

    private record OpenHit(int x, int y, int width, int height, String snapshotId) {
    }
}
