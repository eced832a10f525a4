/*
 * Lists clearlag item sources received from the server, eight per page. Each row shows its number,
 * item count, coordinates and dimension, with a TP button. Every content build sends a list
 * request; onSourceListSync stores the reply and re-clamps the paginator, which pages through the
 * whole list on the client. Rendering draws the current page and records each TP button's
 * rectangle, and mouse clicks test those rectangles to send a teleport action for the matching
 * source.
 */
package net.teldania.modtools.clearlag.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.teldania.modtools.clearlag.network.ClearLagNetworking;
import net.teldania.modtools.clearlag.network.ClearLagSourceData;
import net.teldania.modtools.clearlag.network.ClearLagSourceListSyncPayload;
import net.teldania.modtools.client.gui.ModToolsGuiScreen;
import net.teldania.modtools.client.gui.Paginator;
import net.teldania.modtools.client.gui.widget.PanelButton;
import net.teldania.modtools.network.GuiAction;

/**
 * ClearLag 刷物源列表屏 (三级子菜单)。
 *
 *   - 垂直列表，每行带序号、掉落数量、坐标和维度，以及 TP 按钮。
 *   - 底部 < 页码 > 分页。
 *
 * 打开时向服务端发起请求，收到 {@link ClearLagSourceListSyncPayload} 后
 * 缓存列表并显示。
 */
public class ClearLagSourceListScreen extends ModToolsGuiScreen {

    private static final int PANEL_WIDTH = 400;
    private static final int SIDE_MARGIN = 20;
    private static final int TOP_PADDING = 14;
    private static final int BOTTOM_PADDING = 10;
    private static final int SUBTITLE_HEIGHT = 10;
    private static final int SUBTITLE_GAP = 16;
    private static final int ROW_HEIGHT = 18;
    private static final int ROW_GAP = 3;
    /**
     * Rows per page; it also sizes the panel, which always reserves room for a full page.
     */
    private static final int SOURCES_PER_PAGE = 8;
    private static final int TP_BUTTON_WIDTH = 30;
    private static final int TP_BUTTON_HEIGHT = 14;
    private static final int PAGINATION_GAP = 8;
    private static final int PAGINATION_BUTTON_HEIGHT = 18;
    /**
     * TP button fill colour; the hover colour also serves as its outline.
     */
    private static final int TP_COLOR = 0xFF1B4F72;
    private static final int TP_COLOR_HOVER = 0xFF2E86DE;

    private List<ClearLagSourceData> sources = List.of();
    private final Paginator paginator = new Paginator(SOURCES_PER_PAGE);
    private PanelButton prevButton;
    private PanelButton nextButton;
    /**
     * Hit areas of the TP buttons drawn in the last frame. They are rebuilt on each render so
     * clicks match the page on screen, and the list is empty before the first frame.
     */
    private final List<TeleportHit> teleportHits = new ArrayList<>();
    private int subtitleY;
    private int rowsStartY;
    private int paginationY;

    /**
     * Rectangle of one drawn TP button and the source it teleports to.
     */
    private record TeleportHit(int x, int y, int width, int height, ClearLagSourceData source) {}

    public ClearLagSourceListScreen(ClearLagScreen parent) {
        super(styledTitle("gui.modtools.clearlag.source_list_title"), parent);
        this.panelWidth = PANEL_WIDTH;
        this.footerHeight = 18;
    }

    @Override
    protected int computePanelHeight() {
        // Content is 14 + 10 + 16 + 8 rows of 21 + 8 + 18 + 10 = 244 pixels; adding 28, the
        // 18-pixel footer and 4 makes the panel 294 pixels high.
        int contentHeight = TOP_PADDING + SUBTITLE_HEIGHT + SUBTITLE_GAP
                + (SOURCES_PER_PAGE * (ROW_HEIGHT + ROW_GAP)) + PAGINATION_GAP + PAGINATION_BUTTON_HEIGHT + BOTTOM_PADDING;
        return 28 + contentHeight + footerHeight + 4;
    }

    @Override
    protected void buildContent() {
        int leftX = left + SIDE_MARGIN;
        int y = contentTop() + TOP_PADDING;
        subtitleY = y;
        y += SUBTITLE_HEIGHT + SUBTITLE_GAP;
        rowsStartY = y;
        // The pagination row sits below a full page of rows even when the page has fewer.
        y += SOURCES_PER_PAGE * (ROW_HEIGHT + ROW_GAP);
        paginationY = y + PAGINATION_GAP;

        // Paging is local: the buttons move the paginator within the cached list and make no
        // server request.
        prevButton = addRenderableWidget(PanelButton.secondary(leftX, paginationY, 24, PAGINATION_BUTTON_HEIGHT,
                Component.literal("<"), b -> paginator.changePage(-1, sources.size())));
        nextButton = addRenderableWidget(PanelButton.secondary(left + panelWidth - SIDE_MARGIN - 24, paginationY, 24, PAGINATION_BUTTON_HEIGHT,
                Component.literal(">"), b -> paginator.changePage(1, sources.size())));

        // Rows appear only once onSourceListSync receives the reply to this request.
        ClearLagNetworking.sendSourceListRequest();
    }

    public void onSourceListSync(ClearLagSourceListSyncPayload payload) {
        this.sources = payload.sources();
        // Re-clamped against the new size, so a shorter list cannot leave the view on a page past
        // its end.
        this.paginator.clampToTotal(sources.size());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Left clicks are first tested against the TP buttons in virtual coordinates; all other
        // clicks go to the default handling.
        if (event.button() == 0 && handleTeleportClick(virtualMouseX(event.x()), virtualMouseY(event.y()))) {
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    private boolean handleTeleportClick(double mouseX, double mouseY) {
        // The first rectangle containing the point wins.
        for (TeleportHit hit : teleportHits) {
            if (mouseX >= hit.x() && mouseX < hit.x() + hit.width()
                    && mouseY >= hit.y() && mouseY < hit.y() + hit.height()) {
                ClearLagSourceData source = hit.source();
                // Coordinates travel as one comma-joined string, for example 10,64,-3, with the
                // dimension as a separate argument and an empty third argument.
                String coords = source.x() + "," + source.y() + "," + source.z();
                sendAction(GuiAction.TELEPORT_TO_CLEARLAG_SOURCE, source.dimension(), coords, "");
                return true;
            }
        }
        return false;
    }

    @Override
    protected void renderContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        clearPendingTooltip();
        // Hit areas are recreated by renderRow for the rows drawn in this frame.
        this.teleportHits.clear();
        int leftX = left + SIDE_MARGIN;
        int centerX = left + panelWidth / 2;
        boolean hasSources = !sources.isEmpty();
        // The paging buttons are hidden while the list is empty, and only the empty message is
        // drawn.
        prevButton.visible = hasSources;
        nextButton.visible = hasSources;
        if (!hasSources) {
            graphics.centeredText(font,
                    Component.translatable("gui.modtools.clearlag.no_sources"),
                    centerX, subtitleY, COLOR_SUBTEXT);
            return;
        }
        // Clamped again on every frame before the buttons' enabled state is read.
        paginator.clampToTotal(sources.size());
        prevButton.active = paginator.hasPrevious();
        nextButton.active = paginator.hasNext(sources.size());
        graphics.centeredText(font, countLabel(sources.size()), centerX, subtitleY, COLOR_SUBTEXT);

        int start = paginator.startIndex();
        int end = Math.min(start + SOURCES_PER_PAGE, sources.size());
        int y = rowsStartY;
        for (int i = start; i < end; i++) {
            // Row numbers are 1-based positions in the whole list, not within the page.
            renderRow(graphics, leftX, y, i + 1, sources.get(i), mouseX, mouseY);
            y += ROW_HEIGHT + ROW_GAP;
        }

        graphics.centeredText(font, paginator.label(sources.size()), centerX, paginationY + 5, COLOR_SUBTEXT);
        renderPendingTooltip(graphics);
    }

    private static Component countLabel(int count) {
        // The singular key is used only for exactly one source.
        return Component.translatable(
                count == 1 ? "gui.modtools.clearlag.source_count_single" : "gui.modtools.clearlag.source_count_multiple",
                count);
    }

    private void renderRow(GuiGraphicsExtractor graphics, int x, int y, int index, ClearLagSourceData source,
                           int mouseX, int mouseY) {
        // The TP button is right-aligned in each row; the row text may use the width to its left,
        // minus a 6-pixel gap.
        int tpX = left + panelWidth - SIDE_MARGIN - TP_BUTTON_WIDTH;
        int maxTextWidth = tpX - x - 6;
        // Centers 8-pixel text in the 18-pixel row by moving it 5 pixels down.
        int textY = y + (ROW_HEIGHT - 8) / 2;
        Component full = Component.translatable("gui.modtools.clearlag.source_row", index, source.itemCount())
                .append(Component.literal("-").withStyle(Style.EMPTY.withColor(ChatFormatting.RED)))
                .append(Component.literal(" x:" + source.x() + " y:" + source.y()
                        + " z:" + source.z() + " (" + source.dimension() + ")"));
        String plain = full.getString();
        // Long rows are shortened to fit; when that happens, hovering the text area shows the full
        // plain text as a tooltip.
        ModToolsGuiScreen.TruncatedText result = truncateWithTooltip(full, plain, maxTextWidth);
        graphics.text(font, result.shown(), x, textY, 0xFFE0E0E0, false);
        if (result.truncated() && mouseX >= x && mouseX <= tpX - 4
                && mouseY >= y && mouseY <= y + ROW_HEIGHT) {
            setPendingTooltip(List.of(Component.literal(plain)), mouseX, mouseY);
        }

        // Centers the 14-pixel button in the row by moving it 2 pixels down.
        int tpY = y + (ROW_HEIGHT - TP_BUTTON_HEIGHT) / 2;
        boolean hovered = mouseX >= tpX && mouseX < tpX + TP_BUTTON_WIDTH
                && mouseY >= tpY && mouseY < tpY + TP_BUTTON_HEIGHT;
        graphics.fill(tpX, tpY, tpX + TP_BUTTON_WIDTH, tpY + TP_BUTTON_HEIGHT,
                hovered ? TP_COLOR_HOVER : TP_COLOR);
        graphics.outline(tpX, tpY, TP_BUTTON_WIDTH, TP_BUTTON_HEIGHT, TP_COLOR_HOVER);
        graphics.centeredText(font, "TP",
                tpX + TP_BUTTON_WIDTH / 2, tpY + (TP_BUTTON_HEIGHT - 8) / 2, 0xFFFFFFFF);
        if (hovered) {
            setPendingTooltip(List.of(
                    Component.translatable("gui.modtools.clearlag.teleport_tooltip")), mouseX, mouseY);
        }
        // Recorded after drawing so the click handler can find this button.
        teleportHits.add(new TeleportHit(tpX, tpY, TP_BUTTON_WIDTH, TP_BUTTON_HEIGHT, source));
    }
}
