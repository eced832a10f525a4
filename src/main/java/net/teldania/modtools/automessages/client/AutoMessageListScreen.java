/*
 * Shows the auto-message list sent by the server, ten rows per page, and lets the user remove one
 * message by clicking its X box. buildContent fixes the Y positions, creates the previous/next
 * buttons and sends a list request. onSync later replaces the list and clamps the page. Each
 * render frame clears deleteHits and refills it from the rows it draws, and mouseClicked tests
 * clicks against those rectangles, so only boxes drawn in the last frame can be hit. A removal
 * sends the message's index in the whole list, not its position on the page.
 */
package net.teldania.modtools.automessages.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.teldania.modtools.automessages.AutoMessage;
import net.teldania.modtools.automessages.network.AutoMessagesNetworking;
import net.teldania.modtools.automessages.network.AutoMessagesSyncPayload;
import net.teldania.modtools.client.gui.ModToolsGuiScreen;
import net.teldania.modtools.client.gui.Paginator;
import net.teldania.modtools.client.gui.widget.PanelButton;
import net.teldania.modtools.network.GuiAction;
import net.teldania.modtools.util.LegacyText;

/**
 * Client: renders the auto-message list the server pushes into this screen.
 * Requests data when opened, refreshes when the server answers
 * (via {@link #onSync}), and removes messages by sending
 * {@link GuiAction#REMOVE_AUTO_MESSAGE} per clicked X. Ten message rows
 * per page, a centered count label, and previous/next pagination buttons.
 */
public class AutoMessageListScreen extends ModToolsGuiScreen {
    private static final int PANEL_WIDTH = 400;

    private static final int SIDE_MARGIN = 20;

    private static final int TOP_PADDING = 14;

    private static final int BOTTOM_PADDING = 10;

    private static final int SUBTITLE_HEIGHT = 10;

    private static final int SUBTITLE_GAP = 16;

    private static final int ROW_HEIGHT = 18;

    private static final int ROW_GAP = 3;

    private static final int MESSAGES_PER_PAGE = 10;

    private static final int BADGE_SIZE = 14;

    private static final int DELETE_SIZE = 14;

    private static final int PAGINATION_GAP = 8;

    private static final int PAGINATION_BUTTON_HEIGHT = 18;

    /**
     * Square hit area of one row's X box in screen coordinates (top-left x/y and side length),
     * plus that row's index into messages.
     */
    private record DeleteHit(int x, int y, int size, int messageIndex) { }

    /**
     * Starts as an empty immutable list, so the empty label shows until the first sync arrives;
     * onSync swaps the reference instead of adding to it.
     */
    private List<AutoMessage> messages = List.of();

    private final Paginator paginator = new Paginator(MESSAGES_PER_PAGE);

    private PanelButton prevButton;

    private PanelButton nextButton;

    /**
     * Rebuilt on every render, so it holds only the rows visible on the current page.
     */
    private final List<DeleteHit> deleteHits = new ArrayList<>();

    /**
     * These three Y positions are set in buildContent and only read in renderContent.
     */
    private int subtitleY;

    private int rowsStartY;

    private int paginationY;

    public AutoMessageListScreen(AutoMessagesScreen parent) {
        super(styledTitle("gui.modtools.automessages.list_title"), parent);
        panelWidth = PANEL_WIDTH;
        footerHeight = PAGINATION_BUTTON_HEIGHT;
    }

    @Override
    protected int computePanelHeight() {
        // Space for all ten rows is always reserved, even with fewer messages: 10 * (18 + 3) =
        // 210.
        int rowsHeight = MESSAGES_PER_PAGE * (ROW_HEIGHT + ROW_GAP);
        int contentHeight = TOP_PADDING + SUBTITLE_HEIGHT + SUBTITLE_GAP + rowsHeight
                + PAGINATION_GAP + PAGINATION_BUTTON_HEIGHT + BOTTOM_PADDING;
        // Worked total: contentHeight = 14 + 10 + 16 + 210 + 8 + 18 + 10 = 286, so the panel is 28
        // + 286 + 18 + 4 = 336.
        return 28 + contentHeight + footerHeight + 4;
    }

    @Override
    protected void buildContent() {
        int leftX = left + SIDE_MARGIN;

        int y = contentTop() + TOP_PADDING;
        subtitleY = y;
        y += SUBTITLE_HEIGHT + SUBTITLE_GAP;

        rowsStartY = y;
        y += MESSAGES_PER_PAGE * (ROW_HEIGHT + ROW_GAP);

        // Pagination: prev << page >> next, in a row below the rows.
        paginationY = y + PAGINATION_GAP;
        // Integer math makes the button 18 * 4 / 3 = 24 wide. The lambda reads messages.size() at
        // click time, so the page bounds follow the latest sync.
        prevButton = addRenderableWidget(PanelButton.secondary(leftX, paginationY,
                PAGINATION_BUTTON_HEIGHT * 4 / 3, PAGINATION_BUTTON_HEIGHT, Component.literal("<"),
                b -> paginator.changePage(-1, messages.size())));
        // Right-aligned on the same row: x = left + 400 - 20 - 24 = left + 356.
        nextButton = addRenderableWidget(PanelButton.secondary(left + panelWidth - SIDE_MARGIN
                        - PAGINATION_BUTTON_HEIGHT * 4 / 3, paginationY,
                PAGINATION_BUTTON_HEIGHT * 4 / 3, PAGINATION_BUTTON_HEIGHT, Component.literal(">"),
                b -> paginator.changePage(1, messages.size())));

        // The answer comes back through AutoMessagesClientNetworking.handleSync, which calls
        // onSync only while this screen is the current one.
        AutoMessagesNetworking.sendRequest();
    }

    /** Client: the server answered a list request — replace the messages and refresh. */
    public void onSync(AutoMessagesSyncPayload payload) {
        this.messages = payload.messages();
        // Clamping keeps the current page valid when the new list is shorter, for example after a
        // removal emptied the last page.
        paginator.clampToTotal(messages.size());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the left button (0) deletes. Coordinates go through virtualMouseX/virtualMouseY
        // before they are compared with the rectangles stored during rendering.
        if (event.button() == 0 && handleDeleteClick(virtualMouseX(event.x()), virtualMouseY(event.y()))) {
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    private boolean handleDeleteClick(double mouseX, double mouseY) {
        // The first matching box wins. Boxes cannot overlap, because rows are 21 px apart and the
        // boxes are 14 px tall.
        for (DeleteHit hit : deleteHits) {
            // Half-open bounds, [x, x + size), the same test renderRow uses for the hover colour.
            if (mouseX >= hit.x() && mouseX < hit.x() + hit.size()
                    && mouseY >= hit.y() && mouseY < hit.y() + hit.size()) {
                // The index is sent as a decimal string with two empty extra arguments. The local
                // list is not changed here; it changes only when onSync runs again.
                sendAction(GuiAction.REMOVE_AUTO_MESSAGE, String.valueOf(hit.messageIndex()), "", "");
                return true;
            }
        }
        return false;
    }

    @Override
    protected void renderContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Reset each frame so a tooltip from an earlier frame does not linger; renderRow may set a
        // new one, which is drawn last.
        clearPendingTooltip();
        deleteHits.clear();
        int leftX = left + SIDE_MARGIN;
        int centerX = left + panelWidth / 2;

        boolean hasMessages = !messages.isEmpty();
        prevButton.visible = hasMessages;
        nextButton.visible = hasMessages;
        // With no messages both buttons are hidden and the empty label takes the subtitle's place.
        // The method returns before any rows are drawn, so deleteHits stays empty and clicks do
        // nothing.
        if (!hasMessages) {
            graphics.centeredText(font, Component.translatable("gui.modtools.automessages.empty"),
                    centerX, subtitleY, COLOR_SUBTEXT);
            return;
        }
        // Clamped on every frame too, so the button states and start index always fit the current
        // size.
        paginator.clampToTotal(messages.size());
        prevButton.active = paginator.hasPrevious();
        nextButton.active = paginator.hasNext(messages.size());

        graphics.centeredText(font, countLabel(messages.size()), centerX, subtitleY, COLOR_SUBTEXT);

        int start = paginator.startIndex();
        // Example: with 23 messages and a start index of 20, end = min(30, 23) = 23, so three rows
        // are drawn.
        int end = Math.min(start + MESSAGES_PER_PAGE, messages.size());
        int y = rowsStartY;
        for (int i = start; i < end; i++) {
            renderRow(graphics, leftX, y, i, messages.get(i), mouseX, mouseY);
            y += ROW_HEIGHT + ROW_GAP;
        }
        // The page label sits centred between the two buttons, 5 px down the pagination row.
        graphics.centeredText(font, paginator.label(messages.size()), centerX,
                paginationY + 5, COLOR_SUBTEXT);
        renderPendingTooltip(graphics);
    }

    private static Component countLabel(int count) {
        // Exactly one selects the singular key; the count itself is passed as the translation
        // argument.
        return Component.translatable(count == 1
                ? "gui.modtools.automessages.count_single"
                : "gui.modtools.automessages.count_multiple", count);
    }

    private void renderRow(GuiGraphicsExtractor graphics, int x, int y, int index, AutoMessage message,
                           int mouseX, int mouseY) {
        // Badge centred vertically in the row: (18 - 14) / 2 = 2 px offset.
        int badgeY = y + (ROW_HEIGHT - BADGE_SIZE) / 2;
        graphics.fill(x, badgeY, x + BADGE_SIZE, badgeY + BADGE_SIZE, 0xFF9B59B6);
        graphics.centeredText(font, "A", x + BADGE_SIZE / 2, badgeY + 3,
                0xFFFFFFFF);

        // The X box is placed from the panel's right edge, not from x: left + 400 - 20 - 14 = left
        // + 366.
        int deleteX = left + panelWidth - SIDE_MARGIN - DELETE_SIZE;
        int textX = x + BADGE_SIZE + 6;
        // With x = left + 20, textX = left + 40, so the text may take 366 - 40 - 6 = 320 px.
        int maxTextWidth = deleteX - textX - 6;
        // The legacy-formatted text is parsed once; the same component is drawn truncated and
        // shown whole in the tooltip.
        Component parsed = LegacyText.parse(message.text());
        TruncatedText result = truncateWithTooltip(parsed, LegacyText.stripFormatting(message.text()),
                maxTextWidth);
        int textY = y + 5;
        graphics.text(font, result.shown(), textX, textY, 0xFFE0E0E0, false);
        // The full-text tooltip appears only when the text was cut and the cursor is between the
        // text start and 4 px before the X box, bounds inclusive.
        if (result.truncated() && mouseX >= textX && mouseX <= deleteX - 4
                && mouseY >= y && mouseY <= y + ROW_HEIGHT) {
            setPendingTooltip(List.of(parsed), mouseX, mouseY);
        }

        int deleteY = y + (ROW_HEIGHT - DELETE_SIZE) / 2;
        // Half-open bounds, matching handleDeleteClick, so hover colour and clickable area agree.
        boolean hoveredDelete = mouseX >= deleteX && mouseX < deleteX + DELETE_SIZE
                && mouseY >= deleteY && mouseY < deleteY + DELETE_SIZE;
        graphics.fill(deleteX, deleteY, deleteX + DELETE_SIZE, deleteY + DELETE_SIZE,
                hoveredDelete ? 0xFFE74C3C : 0xFF3A1618);
        graphics.outline(deleteX, deleteY, DELETE_SIZE, DELETE_SIZE, 0xFFE74C3C);
        graphics.centeredText(font, "X", deleteX + DELETE_SIZE / 2,
                deleteY + 3, 0xFFFFFFFF);
        // The text tooltip area ends 4 px before the box, so the two tooltips never compete for
        // the same cursor position.
        if (hoveredDelete) {
            setPendingTooltip(List.of(Component.translatable("gui.modtools.automessages.delete_tooltip")),
                    mouseX, mouseY);
        }
        // Recorded with the absolute index i, which handleDeleteClick sends unchanged.
        deleteHits.add(new DeleteHit(deleteX, deleteY, DELETE_SIZE, index));
    }
}
