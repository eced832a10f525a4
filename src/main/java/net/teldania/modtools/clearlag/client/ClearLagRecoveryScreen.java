/*
 * Shows a recovery snapshot as a 9-by-6 item grid, one server page at a time. It shows either the
 * live snapshot (no snapshot id) or an archived one chosen by id. The first content build asks for
 * page 0, and the server answers with a sync payload. The matching onRecoverySync overload copies
 * the header fields and that page's slots into this screen, then either rebuilds the layout or
 * only refreshes the paging buttons. While loading, or when no snapshot exists, a short state
 * panel replaces the grid. Clicking a filled slot sends a take request with the slot's own index
 * and the current page, and the paging buttons request neighbouring pages.
 */
package net.teldania.modtools.clearlag.client;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.teldania.modtools.clearlag.network.ClearLagArchivedRecoverySyncPayload;
import net.teldania.modtools.clearlag.network.ClearLagRecoveryNetworking;
import net.teldania.modtools.clearlag.network.ClearLagRecoverySlotData;
import net.teldania.modtools.clearlag.network.ClearLagRecoverySyncPayload;
import net.teldania.modtools.client.gui.ModToolsGuiScreen;
import net.teldania.modtools.client.gui.widget.PanelButton;

/** Recovery screen showing a live or archived snapshot in pages of 54 slots. */
public final class ClearLagRecoveryScreen extends ModToolsGuiScreen {
    /**
     * Grid geometry: 9 columns by 6 rows of 18-pixel slots makes a 162 by 108 pixel grid, so one
     * page holds 54 stacks.
     */
    private static final int COLUMNS = 9;
    private static final int ROWS = 6;
    private static final int SLOT_SIZE = 18;
    private static final int GRID_WIDTH = COLUMNS * SLOT_SIZE;
    private static final int GRID_HEIGHT = ROWS * SLOT_SIZE;
    /**
     * Panel heights: the short one is for the loading and empty states, the tall one for a loaded
     * snapshot with its grid (see computePanelHeight).
     */
    private static final int STATE_PANEL_HEIGHT = 160;
    private static final int CONTENT_PANEL_HEIGHT = 292;
    private static final int HISTORY_BUTTON_WIDTH = 60;
    private static final int STATUS_BADGE_WIDTH = 56;
    private static final int STATUS_BADGE_HEIGHT = 14;
    /**
     * Short localized date-time in the system zone; the zone is needed because an Instant carries
     * none and could not be formatted into date fields without it.
     */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter
            .ofLocalizedDateTime(FormatStyle.SHORT)
            .withZone(ZoneId.systemDefault());

    /**
     * Null for the live snapshot, otherwise the id of the archived snapshot shown here; isArchived
     * and every network call branch on it.
     */
    private final String snapshotId;

    /**
     * Keeps layout rebuilds, which run buildContent again, from sending the initial page request
     * twice; it is cleared in removed.
     */
    private boolean requestSent;
    /**
     * True until the first matching sync payload arrives; while true, the small panel and the
     * loading text are shown.
     */
    private boolean loading = true;
    /**
     * Live snapshot generation from the server, echoed back in take requests; zero means no live
     * snapshot exists. Archived screens never set it.
     */
    private long generation;
    private long createdAtMillis;
    private int itemCount;
    private int omittedStacks;
    private int stackCount;
    private boolean forced;
    /**
     * Zero-based page of the slots currently held; it is shown to the user as page + 1.
     */
    private int page;
    /**
     * At least 1 after any sync, so the label never reads "of 0" and the next button stays
     * disabled on a single page.
     */
    private int totalPages = 1;
    /**
     * Only the stacks of the current page, in grid order; each carries the index the server uses
     * for takes.
     */
    private List<ClearLagRecoverySlotData> slots = List.of();

    /**
     * Positions set in buildContent only when a snapshot is shown; rendering and click handling
     * read them.
     */
    private int gridX;
    private int gridY;
    private int pageControlsY;
    /**
     * These stay null until a snapshot layout is built; updateButtons checks for that.
     */
    private PanelButton previousPageButton;
    private PanelButton nextPageButton;

    public ClearLagRecoveryScreen(ModToolsGuiScreen parent) {
        this(parent, null);
    }

    /**
     * The id must be non-null, because a null id makes the screen show the live snapshot.
     */
    public static ClearLagRecoveryScreen archived(ModToolsGuiScreen parent, String snapshotId) {
        return new ClearLagRecoveryScreen(parent, snapshotId);
    }

    private ClearLagRecoveryScreen(ModToolsGuiScreen parent, String snapshotId) {
        super(styledTitle("gui.modtools.clearlag.recovery_title"), parent);
        this.snapshotId = snapshotId;
        panelWidth = 370;
        footerHeight = 24;
    }

    @Override
    protected int computePanelHeight() {
        if (loading) {
            return STATE_PANEL_HEIGHT;
        }
        return hasSnapshot() ? CONTENT_PANEL_HEIGHT : STATE_PANEL_HEIGHT;
    }

    @Override
    protected void buildContent() {
        int centerX = left + panelWidth / 2;
        // The history button is offered only on the live screen; it opens the history list with
        // this screen as parent.
        if (!isArchived()) {
            addRenderableWidget(PanelButton.secondary(
                left + panelWidth - HEADER_SIDE_PADDING - HISTORY_BUTTON_WIDTH,
                top + 3,
                HISTORY_BUTTON_WIDTH,
                16,
                Component.translatable("gui.modtools.clearlag.history_button"),
                button -> Minecraft.getInstance().gui.setScreen(new ClearLagHistoryScreen(this))
            ));
        }
        // Grid and paging buttons exist only when the snapshot has loaded and has content;
        // otherwise the state text is drawn instead.
        if (!loading && hasSnapshot()) {
            gridX = centerX - GRID_WIDTH / 2;
            // The 72 pixels leave room above the grid for the subtitle at +5, the notice at +25
            // and the summary row at +46.
            gridY = contentTop() + 72;
            pageControlsY = gridY + GRID_HEIGHT + 10;

            // The page buttons only ask the server; page changes once the reply's sync payload
            // arrives.
            previousPageButton = addRenderableWidget(PanelButton.secondary(
                    gridX,
                    pageControlsY,
                    45,
                    SLOT_SIZE,
                    Component.literal("<"),
                    button -> requestPage(page - 1)
            ));
            nextPageButton = addRenderableWidget(PanelButton.secondary(
                    gridX + GRID_WIDTH - 45,
                    pageControlsY,
                    45,
                    SLOT_SIZE,
                    Component.literal(">"),
                    button -> requestPage(page + 1)
            ));

            updateButtons();
        }

        // buildContent runs on every rebuild, so only the first build asks for page 0.
        if (!requestSent) {
            requestSent = true;
            requestPage(0);
        }
    }

    /**
     * Live snapshot update; an archived screen ignores it.
     */
    public void onRecoverySync(ClearLagRecoverySyncPayload payload) {
        if (isArchived()) {
            return;
        }

        // Decided before the fields change. A rebuild is needed on the first reply, or when a
        // snapshot appears or disappears, because the panel height and the grid widgets depend on
        // that. Example: while generation 5 is shown, a payload with generation 0 compares true
        // against false and switches to the empty panel.
        boolean rebuild = loading || hasSnapshot() != (payload.generation() != 0L);
        loading = false;
        generation = payload.generation();
        createdAtMillis = payload.createdAtMillis();
        itemCount = payload.itemCount();
        omittedStacks = payload.omittedStacks();
        stackCount = payload.stackCount();
        forced = payload.forced();
        page = payload.page();
        totalPages = Math.max(1, payload.totalPages());
        slots = List.copyOf(payload.slots());
        finishSync(rebuild);
    }

    public void onRecoverySync(ClearLagArchivedRecoverySyncPayload payload) {
        // Payloads for another snapshot id, or arriving on a live screen, are dropped.
        if (isArchived() && snapshotId.equals(payload.snapshotId())) {
            // Only the first reply changes the layout; later pages of the same snapshot keep it
            // and only refresh the buttons.
            boolean rebuild = loading;
            loading = false;
            createdAtMillis = payload.createdAtMillis();
            itemCount = payload.itemCount();
            omittedStacks = payload.omittedStacks();
            forced = payload.forced();
            stackCount = payload.stackCount();
            page = payload.page();
            totalPages = Math.max(1, payload.totalPages());
            slots = List.copyOf(payload.slots());
            finishSync(rebuild);
        }
    }

    /**
     * A full relayout happens when the panel shape changes; otherwise only the page buttons are
     * enabled or disabled for the new page.
     */
    private void finishSync(boolean rebuild) {
        if (rebuild) {
            repositionElements();
        } else {
            updateButtons();
        }
    }

    @Override
    protected void renderContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        clearPendingTooltip();
        int centerX = left + panelWidth / 2;

        if (loading) {
            int contentCenterY = (contentTop() + contentBottom()) / 2;
            graphics.centeredText(font, Component.translatable("gui.modtools.clearlag.recovery_loading"), centerX, contentCenterY - 4, COLOR_SUBTEXT);
            return;
        }

        if (!hasSnapshot()) {
            int centerY = (contentTop() + contentBottom()) / 2;
            graphics.centeredText(font, Component.translatable("gui.modtools.clearlag.recovery_snapshot"), centerX, centerY - 20, 0xFFFFFFFF);
            graphics.centeredText(font, Component.translatable("gui.modtools.clearlag.recovery_empty"), centerX, centerY + 1, 0xFFFF7777);
            drawScaledCentered(graphics, Component.translatable("gui.modtools.clearlag.recovery_empty_hint"), centerX, centerY + 18, 0.85F, COLOR_SUBTEXT);
            return;
        }

        // The archived subtitle carries the snapshot date; the live screen puts its date in the
        // metadata line instead.
        Component subtitle = isArchived()
                ? Component.translatable(
                        "gui.modtools.clearlag.archived_recovery_snapshot",
                        DATE_FORMAT.format(Instant.ofEpochMilli(createdAtMillis)))
                : Component.translatable("gui.modtools.clearlag.recovery_snapshot");
        graphics.centeredText(font, subtitle, centerX, contentTop() + 5, 0xFFFFFFFF);
        drawScaledCentered(
            graphics,
            Component.translatable(isArchived()
                    ? "gui.modtools.clearlag.recovery_copy_notice"
                    : "gui.modtools.clearlag.recovery_instructions"),
            centerX,
            contentTop() + 25,
            0.85F,
            COLOR_SUBTEXT
        );

        Component summary = Component.translatable(
                "gui.modtools.clearlag.recovery_summary",
                stackCount,
                itemCount
        );
        int summaryWidth = font.width(summary);
        // Summary and status badge are centered as one group with an 8-pixel gap. Example: a
        // 100-pixel summary makes a 164-pixel group starting 82 left of center, with the badge at
        // groupX + 108.
        int groupWidth = summaryWidth + 8 + STATUS_BADGE_WIDTH;
        int groupX = centerX - groupWidth / 2;
        graphics.text(font, summary, groupX, contentTop() + 49, COLOR_SUBTEXT, false);
        // Forced clears get amber badge colours and automatic ones green; the badge at +46 is 14
        // pixels high, around the text drawn at +49.
        renderStatusBadge(
                graphics,
                Component.translatable(forced
                        ? "gui.modtools.clearlag.history_forced"
                        : "gui.modtools.clearlag.history_automatic"),
                groupX + summaryWidth + 8,
                contentTop() + 46,
                STATUS_BADGE_WIDTH,
                STATUS_BADGE_HEIGHT,
                forced ? 0xFF352708 : 0xFF17321F,
                forced ? 0xFF9A6900 : 0xFF3E7D50,
                forced ? 0xFFFFB000 : 0xFF7EDC91
        );
        renderGrid(graphics, mouseX, mouseY);
        graphics.centeredText(
            font,
            Component.translatable("gui.modtools.common.page", page + 1, totalPages),
            centerX,
            pageControlsY + 5,
            COLOR_SUBTEXT
        );
        // Archived metadata leaves out the date because the subtitle already shows it.
        Component metadata = isArchived()
                ? Component.translatable(
                        "gui.modtools.clearlag.recovery_metadata",
                        itemCount,
                        stackCount,
                        omittedStacks)
                : Component.translatable(
                        "gui.modtools.clearlag.recovery_details",
                        DATE_FORMAT.format(Instant.ofEpochMilli(createdAtMillis)),
                        itemCount,
                        stackCount,
                        omittedStacks);
        drawScaledCentered(graphics, metadata, centerX, pageControlsY + 32, 0.85F, COLOR_SUBTEXT);
    }

    /**
     * Draws all 54 empty slot frames, then the current page's stacks on top in row-major order.
     */
    private void renderGrid(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                int x = gridX + column * SLOT_SIZE;
                int y = gridY + row * SLOT_SIZE;
                graphics.fill(x, y, x + SLOT_SIZE, y + SLOT_SIZE, 0xFF252525);
                graphics.outline(x, y, SLOT_SIZE, SLOT_SIZE, 0xFF555555);
            }
        }

        for (int i = 0; i < slots.size(); i++) {
            ClearLagRecoverySlotData slot = slots.get(i);
            // Slot i goes to column i % 9 and row i / 9, inset 1 pixel into its frame; for
            // example, i = 10 lands in column 1, row 1.
            int x = gridX + (i % COLUMNS) * SLOT_SIZE + 1;
            int y = gridY + (i / COLUMNS) * SLOT_SIZE + 1;
            graphics.item(slot.stack(), x, y);
            graphics.itemDecorations(font, slot.stack(), x, y);

            // The hover test covers the 16-pixel item area inside the frame, not the border.
            if (mouseX >= x && mouseX < x + SLOT_SIZE - 2 && mouseY >= y && mouseY < y + SLOT_SIZE - 2) {
                graphics.setTooltipForNextFrame(font, slot.stack(), mouseX, mouseY);
            }
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double logicalMouseX = virtualMouseX(event.x());
        double logicalMouseY = virtualMouseY(event.y());
        // Only left clicks inside the grid, converted to virtual coordinates, count, and only
        // while a snapshot is shown.
        if (event.button() == 0 && !loading && hasSnapshot()
                && logicalMouseX >= gridX && logicalMouseX < gridX + GRID_WIDTH
                && logicalMouseY >= gridY && logicalMouseY < gridY + GRID_HEIGHT) {
            // Example: a click 40 pixels right of and 20 pixels below the grid origin gives column
            // 2, row 1, visible index 11.
            int column = ((int) logicalMouseX - gridX) / SLOT_SIZE;
            int row = ((int) logicalMouseY - gridY) / SLOT_SIZE;
            int visibleIndex = row * COLUMNS + column;

            // Clicks on empty frames past the page's last stack fall through to the default
            // handling.
            if (visibleIndex < slots.size()) {
                ClearLagRecoverySlotData slot = slots.get(visibleIndex);
                if (isArchived()) {
                    // A take sends the slot's server index, not its visible position, together
                    // with the page; the click is consumed, and the screen changes only when a
                    // later sync arrives.
                    ClearLagRecoveryNetworking.sendArchivedRecoveryTake(snapshotId, slot.index(), page);
                } else {
                    ClearLagRecoveryNetworking.sendRecoveryTake(generation, slot.index(), page);
                }
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    private void requestPage(int requestedPage) {
        // Negative pages become 0; the upper bound is left to the server and to the disabled next
        // button.
        int safePage = Math.max(0, requestedPage);
        if (isArchived()) {
            ClearLagRecoveryNetworking.sendArchivedRecoveryRequest(snapshotId, safePage);
        } else {
            ClearLagRecoveryNetworking.sendRecoveryRequest(safePage);
        }
    }

    private boolean isArchived() {
        return snapshotId != null;
    }

    private boolean hasSnapshot() {
        // An archived snapshot counts as present when its creation time is positive, a live one
        // when its generation is non-zero.
        return isArchived() ? createdAtMillis > 0L : generation != 0L;
    }

    private void updateButtons() {
        // Both buttons are created together, so checking one is enough.
        if (previousPageButton != null) {
            previousPageButton.active = page > 0;
            nextPageButton.active = page + 1 < totalPages;
        }
    }

    @Override
    public void removed() {
        // Clearing the flag makes the next build after removal, such as on return from the history
        // screen, request page 0 again.
        requestSent = false;
        super.removed();
    }
}
