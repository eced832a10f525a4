/*
 * Draws a two-column moderation panel from state that arrives over the network. The left column
 * holds a name search, the found player's head, last-seen and status lines, five sanction counters
 * and up to five recent sanctions. The right column pages through server-synced rules, with one
 * checkbox per sanction step. buildContent converts the fixed row table into absolute y fields
 * once and sends the rules request. onSearchResult and onRulesSync store the incoming data, and
 * every render reads it. Each frame, renderRulesPanel rebuilds the checkbox hit list, and
 * mouseClicked consults that list before any widget to open the confirmation screen.
 */
package net.teldania.modtools.moderation.client;

import com.mojang.authlib.GameProfile;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerFaceExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.teldania.modtools.client.gui.HubScreen;
import net.teldania.modtools.client.gui.ModToolsGuiScreen;
import net.teldania.modtools.client.gui.Paginator;
import net.teldania.modtools.client.gui.widget.PanelButton;
import net.teldania.modtools.client.gui.widget.SuggestingTextField;
import net.teldania.modtools.moderation.SanctionType;
import net.teldania.modtools.moderation.network.HistoryRow;
import net.teldania.modtools.moderation.network.ModerationNetworking;
import net.teldania.modtools.moderation.network.PlayerSearchResultPayload;
import net.teldania.modtools.moderation.network.PlayerStatusData;
import net.teldania.modtools.moderation.network.RuleData;
import net.teldania.modtools.moderation.network.RuleProgress;
import net.teldania.modtools.moderation.network.RuleStepData;
import net.teldania.modtools.moderation.network.RulesSyncPayload;
import net.teldania.modtools.moderation.network.SanctionCounts;
import net.teldania.modtools.network.NetworkValidation;
import net.teldania.modtools.util.DurationFormat;

import org.joml.Matrix3x2fStack;

/**
 * Moderation tool: search a player (by typing a name) and view their
 * last connection, status, sanction counters, and recent sanctions. The right
 * panel lists all configured punishment rules with checkboxes per sanction step
 * (filled = applied, empty = available / blocked by step order); clicking the next
 * step or the last applied one opens a confirmation prompt to apply or revert it.
 */
public class ModerationScreen extends ModToolsGuiScreen {

    // --- Layout constants ---
    private static final int PANEL_WIDTH = 650;

    /**
     * The left column spans 20 to 305 from the panel edge, and the right column starts at 345. The
     * divider at 325 therefore sits 20 pixels from each column.
     */
    private static final int LEFT_X_OFFSET = 20;
    private static final int COLUMN_WIDTH = 285;
    private static final int RIGHT_X_OFFSET = 345;
    private static final int DIVIDER_X_OFFSET = 325;

    private static final int TOP_PADDING = 10;
    private static final int BOTTOM_PADDING = 10;

    private static final int ROW_GAP = 7;
    private static final int TIGHT_GAP = 3;
    private static final int HINT_TO_INFO_GAP = 4;
    private static final int SUBTITLE_GAP = 2;
    private static final int HISTORY_ROW_GAP = 4;
    private static final int BOTTOM_EXTRA_GAP = 8;

    private static final int HEAD_SIZE = 50;
    private static final int FIELD_HEIGHT = 16;
    private static final int HINT_HEIGHT = 10;
    private static final int LINE_HEIGHT = 10;
    /**
     * 16 + 3 + 10 + 4 + 10 + 3 + 10 = 56. The text stack is taller than the 50-pixel head, so
     * HEAD_BLOCK_HEIGHT resolves to 56.
     */
    private static final int STACK_HEIGHT = FIELD_HEIGHT + TIGHT_GAP + HINT_HEIGHT + HINT_TO_INFO_GAP
            + LINE_HEIGHT + TIGHT_GAP + LINE_HEIGHT;
    private static final int HEAD_BLOCK_HEIGHT = Math.max(HEAD_SIZE, STACK_HEIGHT);
    private static final int DIVIDER_ROW = 14;
    private static final int STATBOX_TOP_GAP = 14;
    private static final int STATBOX_HEIGHT = 50;
    private static final int STATBOX_GAP = 6;

    private static final int HISTORY_BADGE_SIZE = 16;
    private static final int HISTORY_ROW_HEIGHT = 18;
    private static final int HISTORY_ROWS = 5;
    private static final int DATE_COLUMN_WIDTH = 64;

    private static final int RULE_ICON_SIZE = 16;
    private static final int RULE_ROW_HEIGHT = 24;
    private static final int RULE_ROW_GAP = 2;

    // --- Sanction grid: rules paginate, 11 per page ---
    private static final int RULES_PER_PAGE = 11;
    // Checkbox square; the whole 12x12 is clickable.
    private static final int CHECKBOX_SIZE = 12;
    private static final int CHECKBOX_GAP = 3;
    // A rule's checkbox row is pinned to this many slots, right-aligned, so each
    // rule's last step lines up in the same column. Empty leading slots render nothing.
    private static final int MAX_STEP_SLOTS = 6;

    private static final int TITLE_SUBTITLE_GAP = 6;
    // Gap below the sanctions title and below the subtitles.
    private static final int RULES_TOP_GAP = 6;
    // Rule names wrap to up to two lines within the row.
    private static final int RULE_NAME_LINE_HEIGHT = 9;

    private static final DateTimeFormatter DATE_ONLY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter TIME_ONLY = DateTimeFormatter.ofPattern("HH:mm");

    private static final Style WHITE = Style.EMPTY.withColor(ChatFormatting.WHITE);

    /**
     * A row's own height plus the space left below it before the next row starts.
     */
    private record Row(int height, int gapAfter) {}

    // Single source of truth for the left column: changing heights or gaps cascades to
    // y-positions, panel height, and widget placement, so everything stays aligned.
    private static List<Row> rows() {
        // The entries sum to 353 pixels of height plus gaps. buildContent walks them in this exact
        // order, so inserting or removing an entry shifts every later y field.
        return List.of(
                new Row(HEAD_BLOCK_HEIGHT, ROW_GAP), // 0: player head + search bar + name-stack
                new Row(DIVIDER_ROW, ROW_GAP), // 1: divider beneath player stack
                new Row(LINE_HEIGHT, SUBTITLE_GAP), // 2: stats title
                new Row(LINE_HEIGHT, SUBTITLE_GAP), // 3: stats subtitle line 1
                new Row(LINE_HEIGHT, STATBOX_TOP_GAP), // 4: stats subtitle line 2
                new Row(STATBOX_HEIGHT, ROW_GAP), // 5: counter btns (B / TB / K / W / M)
                new Row(DIVIDER_ROW, ROW_GAP), // 6: divider beneath stats
                new Row(LINE_HEIGHT, SUBTITLE_GAP), // 7: last-sanctions title
                new Row(LINE_HEIGHT, ROW_GAP), // 8: last-sanctions subtitle
                new Row(HISTORY_ROW_HEIGHT, HISTORY_ROW_GAP), // 9
                new Row(HISTORY_ROW_HEIGHT, HISTORY_ROW_GAP), // 10
                new Row(HISTORY_ROW_HEIGHT, HISTORY_ROW_GAP), // 11
                new Row(HISTORY_ROW_HEIGHT, HISTORY_ROW_GAP), // 12
                new Row(HISTORY_ROW_HEIGHT, BOTTOM_EXTRA_GAP)); // 13
    }

    private SuggestingTextField nameField;
    /**
     * Null until the first search result is stored; found() false means the searched name did not
     * resolve, and then status, counts and history are not read anywhere.
     */
    private PlayerSearchResultPayload result;
    /**
     * Kept across rebuilds so buildContent can refill the search field with the last submitted
     * name.
     */
    private String lastQuery = "";
    // Rules (and per-rule step progress) live on the client; synced from the server.
    private List<RuleData> rules = List.of();
    /**
     * Maps a rule id to its highest applied step index, counted from 0. A rule with no entry is
     * read as -1, meaning no step has been applied.
     */
    private Map<String, Integer> ruleProgress = Map.of();

    // Sanction grid pagination (11 rules per page).
    private final Paginator paginator = new Paginator(RULES_PER_PAGE);
    /**
     * Stored so renderRulesPanel can toggle their visibility and active state every frame.
     */
    private PanelButton prevPageButton;
    private PanelButton nextPageButton;

    // Per-frame checkbox hit regions (recomputed each render) for click detection.
    private final List<CheckboxHit> checkboxHits = new ArrayList<>();

    // --- Absolute y-positions captured during buildContent ---
    // The head/field/name-stack block: head at headBlockY beside the player-name box,
    // the hint below the box, lastSeen below the hint, status below that.
    private int headBlockY;
    private int hintY;
    private int lastSeenY;
    private int statusY;

    // Left column
    private int divider1Y;
    private int statsTitleY;
    private int statsSubtitleLine1Y;
    private int statsSubtitleLine2Y;
    private int statBoxY;
    private int divider2Y;
    private int recentTitleY;
    private int recentSubtitleY;
    /**
     * One y value per recent-sanction slot. These slots are filled from rows 9 to 13 of rows().
     */
    private final int[] historyRowY = new int[HISTORY_ROWS];

    // Right column (rules)
    private int sanctionsTitleY;
    private int sanctionsSubtitle1Y;
    private int sanctionsSubtitle2Y;
    private int ruleRowsStartY;
    private int paginationY;

    public ModerationScreen(HubScreen parent) {
        // The footer height must be set here, before computePanelHeight, which adds it into the
        // total.
        super(styledTitle("gui.modtools.moderation.title"), parent);
        this.panelWidth = PANEL_WIDTH;
        this.footerHeight = 18;
    }

    @Override
    protected int computePanelHeight() {
        // The 20 covers the top and bottom padding of 10 each. With the rows' 353, contentHeight
        // is 373.
        int contentHeight = 20;
        for (Row row : rows()) contentHeight += row.height() + row.gapAfter();
        // The total is 28 + 373 + 18 + 4 = 423 pixels. Changing any Row or the footer height
        // changes the panel height automatically.
        return 28 + contentHeight + footerHeight + 4;
    }

    @Override
    protected void buildContent() {
        List<Row> rows = rows();
        int rowIndex = 0;

        // --- Player head + search input ---
        int leftX = left + LEFT_X_OFFSET;
        // The field starts 8 pixels right of the 50-pixel head. The field (205) plus a 4 gap plus
        // the 18-wide search button reaches leftX + 285, the exact column width.
        int fieldX = leftX + HEAD_SIZE + 8;
        int fieldWidth = 205;
        int y = contentTop() + TOP_PADDING;
        headBlockY = y;

        nameField = registerSuggesting(new SuggestingTextField(
                font, fieldX, y, fieldWidth, FIELD_HEIGHT, Component.translatable("gui.modtools.moderation.player")));
        // 16 is the player name length, the most the search request carries.
        nameField.setMaxLength(NetworkValidation.MAX_PLAYER_NAME_LENGTH);
        // Name suggestions are a snapshot of the tab list, taken when the content is built.
        nameField.setCandidates(onlinePlayerNames());
        // Restores the last submitted query after the screen is rebuilt, for example after
        // returning from the confirmation screen.
        nameField.setValue(lastQuery);
        addRenderableWidget(nameField);
        addRenderableWidget(PanelButton.of(fieldX + fieldWidth + 4, y, 18, FIELD_HEIGHT, Component.literal("🔍"), b -> doSearch()));

        // These three y values sit inside row 0 rather than having rows of their own. Their
        // spacing must stay within STACK_HEIGHT, or the text overlaps row 1.
        hintY = y + FIELD_HEIGHT + TIGHT_GAP;
        lastSeenY = hintY + HINT_HEIGHT + HINT_TO_INFO_GAP;
        statusY = lastSeenY + LINE_HEIGHT + TIGHT_GAP;

        // Row 0 advances y by 56 + 7 = 63, to contentTop + 73.
        y += rows.get(rowIndex).height() + rows.get(rowIndex).gapAfter();
        rowIndex++; // 0 → divider

        // --- Divider (left column, drawn only, not a widget) ---
        divider1Y = y + rows.get(rowIndex).height() / 2;
        y += rows.get(rowIndex).height() + rows.get(rowIndex).gapAfter();
        rowIndex++; // divider → stats title

        // --- Stats sub-panel ---
        statsTitleY = y;
        y += rows.get(rowIndex).height() + rows.get(rowIndex).gapAfter();
        rowIndex++; // title → subtitle1
        statsSubtitleLine1Y = y;
        y += rows.get(rowIndex).height() + rows.get(rowIndex).gapAfter();
        rowIndex++; // subtitle1 → subtitle2
        statsSubtitleLine2Y = y;
        y += rows.get(rowIndex).height() + rows.get(rowIndex).gapAfter();
        rowIndex++; // subtitle2 → badges
        statBoxY = y;
        y += rows.get(rowIndex).height() + rows.get(rowIndex).gapAfter();
        rowIndex++; // badges → divider

        // --- Divider 2 (left column, drawn only) ---
        divider2Y = y + rows.get(rowIndex).height() / 2;
        y += rows.get(rowIndex).height() + rows.get(rowIndex).gapAfter();
        rowIndex++; // divider → recent title

        // --- Recent sanctions fixed list ---
        recentTitleY = y;
        y += rows.get(rowIndex).height() + rows.get(rowIndex).gapAfter();
        rowIndex++; // title → subtitle
        recentSubtitleY = y;
        y += rows.get(rowIndex).height() + rows.get(rowIndex).gapAfter();
        rowIndex++; // subtitle → row 0
        // Each of the five history slots consumes one Row. The loop therefore relies on rows()
        // ending with exactly HISTORY_ROWS history entries.
        for (int i = 0; i < HISTORY_ROWS; i++) {
            historyRowY[i] = y;
            y += rows.get(rowIndex).height() + rows.get(rowIndex).gapAfter();
            rowIndex++;
        }
        // rowIndex == rows.size() here — last iteration consumed the BOTTOM_EXTRA_GAP entry.

        // --- Right column: sanctions sub-panel ---
        int rightX = left + RIGHT_X_OFFSET;
        // The right column's y runs independently of the left one and restarts from the same top
        // padding.
        int ry = contentTop() + TOP_PADDING;
        sanctionsTitleY = ry;

        // Subtitle lines, then the rule rows.
        ry += LINE_HEIGHT + RULES_TOP_GAP;
        sanctionsSubtitle1Y = ry;
        ry += LINE_HEIGHT + SUBTITLE_GAP;
        sanctionsSubtitle2Y = ry;
        ry += LINE_HEIGHT + RULES_TOP_GAP;
        ruleRowsStartY = ry;

        // Vertical room for exactly RULES_PER_PAGE rows, so pagination lands at a constant y.
        int gridH = RULES_PER_PAGE * (RULE_ROW_HEIGHT + RULE_ROW_GAP);
        // 11 × (24 + 2) = 286 pixels, reserved even when the current page holds fewer rules.
        ry += gridH;

        // The buttons sit at contentTop + 54 + 286 + 4 = contentTop + 344. That is still above the
        // left column's end at + 363.
        paginationY = ry + 4;
        int navWidth = 24;
        int navHeight = 18;
        // Both buttons pass the current rule count to the paginator, so a page change is bounded
        // by the list as it stands when clicked.
        prevPageButton = addRenderableWidget(PanelButton.secondary(rightX, paginationY, navWidth, navHeight,
                Component.literal("<"), b -> { paginator.changePage(-1, rules.size()); }));
        nextPageButton = addRenderableWidget(PanelButton.secondary(rightX + COLUMN_WIDTH - navWidth, paginationY,
                navWidth, navHeight, Component.literal(">"), b -> { paginator.changePage(1, rules.size()); }));

        // Ask the server for the synced rule list.
        ModerationNetworking.sendRulesRequest();
    }

    private List<String> onlinePlayerNames() {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        // With no connection, there are no candidates rather than a failure.
        if (connection == null) return List.of();
        return connection.getOnlinePlayers().stream()
                .map(info -> info.getProfile().name())
                .toList();
    }

    private void doSearch() {
        // Surrounding spaces are dropped. An empty or blank field sends nothing and leaves
        // lastQuery unchanged.
        String name = nameField.getValue().trim();
        if (name.isEmpty()) return;
        lastQuery = name;
        ModerationNetworking.sendSearch(name);
    }

    public void onSearchResult(PlayerSearchResultPayload payload) {
        // The whole previous result is replaced, including any player shown before.
        this.result = payload;
        // Built fresh each time. For a not-found result the map stays empty, so every rule reads
        // as -1 and shows no applied steps.
        Map<String, Integer> progress = new HashMap<>();
        if (payload.found()) {
            for (RuleProgress entry : payload.ruleProgress()) {
                // If the payload lists a rule id twice, the later entry wins.
                progress.put(entry.ruleId(), entry.highestActiveStep());
            }
        }
        this.ruleProgress = progress;
    }

    public void onRulesSync(RulesSyncPayload payload) {
        this.rules = payload.rules();
        // The current page index is passed against the new count, because the synced list may be
        // shorter than the one being paged.
        paginator.clampToTotal(rules.size());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean isDoubleClick) {
        // Only the left button is tested. Coordinates go through virtualMouseX/Y so they match the
        // space that checkbox regions were recorded in. A hit returns before super, so widgets
        // never see that click.
        if (event.button() == 0 && handleCheckboxClick(virtualMouseX(event.x()), virtualMouseY(event.y()))) {
            return true;
        }
        return super.mouseClicked(event, isDoubleClick);
    }

    private boolean handleCheckboxClick(double mouseX, double mouseY) {
        // The regions come from the last rendered frame, and the first containing region wins.
        // Bounds include the left/top edge and exclude the right/bottom edge, matching the
        // 12-pixel box.
        for (CheckboxHit hit : checkboxHits) {
            if (mouseX >= hit.x() && mouseX < hit.x() + hit.size()
                    && mouseY >= hit.y() && mouseY < hit.y() + hit.size()) {
                // Passes this screen as parent, plus the step index and whether the click reverts.
                // Only the next step or the last applied step ever have a region.
                Minecraft.getInstance().gui.setScreen(new ConfirmSanctionScreen(
                        this, result.status().uuid(), result.status().name(), hit.rule(), hit.stepIndex(), hit.revert()));
                return true;
            }
        }
        return false;
    }

    @Override
    protected void renderContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Any element can set the pending tooltip during the frame. It is cleared first and drawn
        // last, so it ends up above everything else.
        clearPendingTooltip();
        int leftX = left + LEFT_X_OFFSET;
        // The midpoint of the 285-pixel left column, leftX + 142, is used for every centered left
        // title.
        int centerX = leftX + (COLUMN_WIDTH / 2);
        int infoX = leftX + HEAD_SIZE + 8;

        // Player head.
        renderPlayerHead(graphics, leftX, headBlockY);

        // Hint, label, divider, stats, recent
        if (!nameField.isSuggestionsVisible()) {
            drawScaledString(graphics, Component.translatable("gui.modtools.moderation.player_example"), infoX, hintY, 0.85f, COLOR_SUBTEXT);
        }
        // “The player” is the generic subject placeholder; substitute the searched name when known.
        Component playerLabel = (result != null && result.found())
                ? Component.literal(result.status().name())
                : Component.translatable("gui.modtools.moderation.the_player");

        // Last-connection / status block: prompt until a search resolves, then the found data.
        if (result == null) {
            graphics.text(font, Component.translatable("gui.modtools.moderation.search_prompt"), infoX, lastSeenY, COLOR_SUBTEXT, false);
        } else if (!result.found()) {
            graphics.text(font, Component.translatable("error.modtools.moderation.player_not_found"), infoX, lastSeenY, 0xFFE37C7C, false);
        } else {
            PlayerStatusData status = result.status();

            Component lastSeenLine = Component.literal("⚙ ")
                    .append(Component.translatable("gui.modtools.moderation.last_connection").withStyle(WHITE))
                    .append(status.online()
                            ? Component.translatable("gui.modtools.moderation.online").withStyle(Style.EMPTY
                                    .withColor(0x2ECC71)
                                    .withBold(true))
                            : formatLastSeen(status.lastSeen()).withStyle(WHITE));
            graphics.text(font, lastSeenLine, infoX, lastSeenY, 0xFFFFFFFF, false);

            Component statusLine = Component.literal("⚑ ")
                    .append(Component.translatable("gui.modtools.common.status_label").withStyle(WHITE))
                    .append(Component.translatable("gui.modtools.moderation.status_" + status.statusCode())
                            .withStyle(statusStyle(status.statusCode())));
            graphics.text(font, statusLine, infoX, statusY, 0xFFFFFFFF, false);

            graphics.horizontalLine(leftX, leftX + COLUMN_WIDTH, divider1Y, COLOR_BORDER);

            graphics.centeredText(font, Component.translatable("gui.modtools.moderation.history"), centerX, statsTitleY, COLOR_TITLE);
            graphics.centeredText(font, Component.translatable("gui.modtools.moderation.history_description_one", playerLabel), centerX, statsSubtitleLine1Y, COLOR_SUBTEXT);
            graphics.centeredText(font, Component.translatable("gui.modtools.moderation.history_description_two"), centerX, statsSubtitleLine2Y, COLOR_SUBTEXT);

            renderStatBoxes(graphics, leftX, statBoxY, result.counts());
            graphics.horizontalLine(leftX, leftX + COLUMN_WIDTH, divider2Y, COLOR_BORDER);
            graphics.centeredText(font, Component.translatable("gui.modtools.moderation.recent_title"), centerX, recentTitleY, COLOR_TITLE);
            graphics.centeredText(font, Component.translatable("gui.modtools.moderation.recent_description", HISTORY_ROWS), centerX, recentSubtitleY, COLOR_SUBTEXT);
            // History shorter than five entries leaves the remaining slots blank. Entries beyond
            // five are not drawn.
            for (int i = 0; i < HISTORY_ROWS; i++) {
                if (i < result.history().size()) {
                    renderHistoryRow(graphics, leftX, historyRowY[i], result.history().get(i), mouseX, mouseY);
                }
            }
        }

        // Right column: rules grid + pagination.
        int rightX = left + RIGHT_X_OFFSET;
        // The divider spans the full content height, whatever either column shows.
        graphics.verticalLine(left + DIVIDER_X_OFFSET, contentTop(), contentBottom(), COLOR_BORDER);
        renderRulesPanel(graphics, rightX, mouseX, mouseY);

        renderPendingTooltip(graphics);
    }

    private void renderRulesPanel(GuiGraphicsExtractor graphics, int rightX, int mouseX, int mouseY) {
        // Cleared before any early return. Without a found player or loaded rules, nothing on the
        // right stays clickable from an earlier frame.
        checkboxHits.clear();
        int centerX = rightX + (COLUMN_WIDTH / 2);

        graphics.centeredText(font, Component.translatable("gui.modtools.moderation.sanctions"), centerX, sanctionsTitleY, COLOR_TITLE);

        boolean hasPlayer = result != null && result.found();
        boolean showPagination = hasPlayer && !rules.isEmpty();
        // The page buttons are hidden until there is both a player and at least one rule, and are
        // set again every frame.
        prevPageButton.visible = showPagination;
        nextPageButton.visible = showPagination;

        if (!hasPlayer) {
            graphics.centeredText(font, Component.translatable("gui.modtools.moderation.available_prompt_one"), centerX, sanctionsSubtitle1Y, COLOR_SUBTEXT);
            graphics.centeredText(font, Component.translatable("gui.modtools.moderation.available_prompt_two"), centerX, sanctionsSubtitle2Y, COLOR_SUBTEXT);
            return;
        }
        if (rules.isEmpty()) {
            graphics.centeredText(font, Component.translatable("gui.modtools.moderation.loading_rules"), centerX, sanctionsSubtitle1Y, COLOR_SUBTEXT);
            return;
        }

        // The page is checked against the current rule count every frame, so the start index below
        // is read only after that step.
        paginator.clampToTotal(rules.size());
        prevPageButton.active = paginator.hasPrevious();
        nextPageButton.active = paginator.hasNext(rules.size());
        graphics.centeredText(font, Component.translatable("gui.modtools.moderation.rule_help_one"), centerX, sanctionsSubtitle1Y, COLOR_SUBTEXT);
        graphics.centeredText(font, Component.translatable("gui.modtools.moderation.rule_help_two"), centerX, sanctionsSubtitle2Y, COLOR_SUBTEXT);

        int start = paginator.startIndex();
        // With 25 rules on the third page, start is 22 and end is min(33, 25) = 25, so three rows
        // are drawn.
        int end = Math.min(start + RULES_PER_PAGE, rules.size());
        int y = ruleRowsStartY;
        for (int i = start; i < end; i++) {
            RuleData rule = rules.get(i);
            // Rules absent from the search progress get -1, so their first step is the one
            // offered.
            int highest = ruleProgress.getOrDefault(rule.id(), -1);
            renderRuleRow(graphics, rightX, y, rule, highest, mouseX, mouseY);
            y += RULE_ROW_HEIGHT + RULE_ROW_GAP;
        }

        graphics.centeredText(font, paginator.label(rules.size()), centerX, paginationY + 5, COLOR_SUBTEXT);
    }

    private void renderRuleRow(GuiGraphicsExtractor graphics, int x, int y, RuleData rule, int highest, int mouseX, int mouseY) {
        Item icon = resolveIcon(rule.icon());
        graphics.item(new ItemStack(icon), x, y + 4);

        // 6 × (12 + 3) − 3 = 87 pixels, with no trailing gap after the last box.
        int checkboxesWidth = MAX_STEP_SLOTS * (CHECKBOX_SIZE + CHECKBOX_GAP) - CHECKBOX_GAP;
        // The area starts 198 pixels into the 285-pixel column, whatever the rule's step count.
        int checkboxAreaX = x + COLUMN_WIDTH - checkboxesWidth;
        // Reserve the checkboxes' slot width + a small gutter so the name wraps short of them.
        int nameX = x + RULE_ICON_SIZE + 4;
        // This leaves 198 − 20 − 4 = 174 pixels for the name.
        int nameMaxWidth = checkboxAreaX - nameX - 4;
        List<FormattedCharSequence> nameLines = font.split(rule.displayName(), nameMaxWidth);
        // Any wrapped text past the second line is not drawn.
        int lineCount = Math.min(2, nameLines.size());
        int textBlockHeight = lineCount * RULE_NAME_LINE_HEIGHT;
        // One line gives a block of 9 and starts at y + 7. Two lines give 18 and start at y + 3,
        // centering the text in the 24-pixel row.
        int textY = y + (RULE_ROW_HEIGHT - textBlockHeight) / 2;
        for (int line = 0; line < lineCount; line++) {
            graphics.text(font, nameLines.get(line), nameX, textY + line * RULE_NAME_LINE_HEIGHT, 0xFFE0E0E0, false);
        }

        // With three steps the offset is 3. Step 0 then lands at area + 45 and step 2 at area +
        // 75, which ends exactly at the column edge.
        int slotOffset = MAX_STEP_SLOTS - rule.steps().size();
        for (int i = 0; i < rule.steps().size(); i++) {
            int cbX = checkboxAreaX + (slotOffset + i) * (CHECKBOX_SIZE + CHECKBOX_GAP);
            // (24 − 12) / 2 = 6 centers each box vertically in the row.
            int cbY = y + (RULE_ROW_HEIGHT - CHECKBOX_SIZE) / 2;
            renderCheckbox(graphics, cbX, cbY, rule, i, highest, mouseX, mouseY);
        }
    }

    private void renderCheckbox(GuiGraphicsExtractor graphics, int x, int y, RuleData rule, int stepIndex, int highest, int mouseX, int mouseY) {
        // With highest = 1, steps 0 and 1 are checked, step 1 can be reverted, step 2 can be
        // applied, and step 3 onward are blocked. With highest = −1, only step 0 is clickable.
        boolean checked = stepIndex <= highest;
        boolean applyCandidate = stepIndex == highest + 1;
        boolean revertCandidate = checked && stepIndex == highest;
        boolean clickable = applyCandidate || revertCandidate;

        RuleStepData step = rule.steps().get(stepIndex);
        // step.type() must match a SanctionType constant name exactly. valueOf throws
        // IllegalArgumentException for any other string.
        SanctionType type = SanctionType.valueOf(step.type());
        // The alpha byte is forced to opaque, since type colors are plain RGB.
        int typeColor = 0xFF000000 | type.color();
        // Checked step fills with its sanction color; otherwise the plain dark box.
        int fillColor = checked ? typeColor : 0xFF1A1A1A;
        // Clickable steps get a type-colored border; the others keep the neutral border
        // so they read as inert.
        int borderColor = clickable ? typeColor : 0xFF3A3A3A;

        graphics.fill(x, y, x + CHECKBOX_SIZE, y + CHECKBOX_SIZE, fillColor);
        graphics.outline(x, y, CHECKBOX_SIZE, CHECKBOX_SIZE, borderColor);

        // The X is offset 2 pixels down inside the 12-pixel box.
        if (checked) graphics.centeredText(font, "X", x + CHECKBOX_SIZE / 2, y + 2, 0xFFFFFFFF);

        boolean hovered = mouseX >= x && mouseX < x + CHECKBOX_SIZE && mouseY >= y && mouseY < y + CHECKBOX_SIZE;
        if (hovered) setPendingTooltip(buildCheckboxTooltip(stepIndex, step, type, applyCandidate, revertCandidate, checked), mouseX, mouseY);

        // Only the two clickable states record a hit region. Clicks on applied or blocked boxes
        // therefore fall through to the normal widget handling.
        if (clickable) {
            checkboxHits.add(new CheckboxHit(x, y, CHECKBOX_SIZE, rule, stepIndex, revertCandidate));
        }
    }

    private List<Component> buildCheckboxTooltip(int stepIndex, RuleStepData step, SanctionType type, boolean applyCandidate, boolean revertCandidate, boolean checked) {
        List<Component> lines = new ArrayList<>();
        // Steps are shown counted from 1, so stepIndex 0 reads as step 1.
        lines.add(Component.translatable("gui.modtools.moderation.sanction_step", stepIndex + 1, type.displayName()));
        if (!step.durationLabel().isEmpty()) {
            // The duration line appears only when the step carries a non-empty label.
            lines.add(Component.translatable("gui.modtools.moderation.duration", DurationFormat.localizedLabel(step.durationLabel())));
        }
        // The branches run in priority order. A checked box that is not the highest reads as
        // already applied, and an unchecked one past the next step reads as blocked.
        if (applyCandidate) {
            lines.add(Component.translatable("gui.modtools.moderation.click_apply").withStyle(Style.EMPTY.withColor(0x2ECC71)));
        } else if (revertCandidate) {
            lines.add(Component.translatable("gui.modtools.moderation.click_revert").withStyle(Style.EMPTY.withColor(0xE67E22)));
        } else if (checked) {
            lines.add(Component.translatable("gui.modtools.moderation.already_applied").withStyle(Style.EMPTY.withColor(0xB0AFAF)));
        } else {
            lines.add(Component.translatable("gui.modtools.moderation.blocked").withStyle(Style.EMPTY.withColor(0xB0AFAF)));
        }
        return lines;
    }

    private static Item resolveIcon(String icon) {
        Identifier id = Identifier.tryParse(icon);
        // A string that does not parse as an identifier falls back to air.
        return id == null ? Items.AIR : BuiltInRegistries.ITEM.getValue(id);
    }

    private void renderStatBoxes(GuiGraphicsExtractor graphics, int x, int y, SanctionCounts counts) {
        // Five boxes of 52 with four gaps of 6 take 284 of the column's 285 pixels.
        int boxWidth = 52;
        renderStatBox(graphics, x, y, boxWidth, Component.translatable("gui.modtools.moderation.stat_bans"), counts.ban(), SanctionType.BAN.color());
        x += boxWidth + STATBOX_GAP;
        renderStatBox(graphics, x, y, boxWidth, Component.translatable("gui.modtools.moderation.stat_tempbans"), counts.tempban(), SanctionType.TEMPBAN.color());
        x += boxWidth + STATBOX_GAP;
        renderStatBox(graphics, x, y, boxWidth, Component.translatable("gui.modtools.moderation.stat_kicks"), counts.kick(), SanctionType.KICK.color());
        x += boxWidth + STATBOX_GAP;
        renderStatBox(graphics, x, y, boxWidth, Component.translatable("gui.modtools.moderation.stat_warns"), counts.warn(), SanctionType.WARN.color());
        x += boxWidth + STATBOX_GAP;
        renderStatBox(graphics, x, y, boxWidth, Component.translatable("gui.modtools.moderation.stat_mutes"), counts.mute(), SanctionType.MUTE.color());
    }

    private void renderStatBox(GuiGraphicsExtractor graphics, int x, int y, int w, Component label, int count, int rgbColor) {
        // Opaque version of the type color, used for both the outline and the count.
        int color = 0xFF000000 | rgbColor;
        graphics.fill(x, y, x + w, y + STATBOX_HEIGHT, 0xFF1E1E1E);
        graphics.outline(x, y, w, STATBOX_HEIGHT, color);
        Matrix3x2fStack pose = graphics.pose();
        // The push/pop pair limits the 1.6× scale to the count. Drawing at the origin after
        // translating keeps the number centered at x + w/2, 15 pixels down.
        pose.pushMatrix();
        pose.translate(x + w / 2f, y + 15);
        pose.scale(1.6f, 1.6f);
        graphics.centeredText(font, String.valueOf(count), 0, 0, color);
        pose.popMatrix();
        // The label sits 14 pixels above the box bottom, at y + 36, below the scaled count.
        graphics.centeredText(font, label, x + w / 2, y + STATBOX_HEIGHT - 14, COLOR_SUBTEXT);
    }

    private void renderHistoryRow(GuiGraphicsExtractor graphics, int x, int y, HistoryRow row, int mouseX, int mouseY) {
        // The stored type name must match a SanctionType constant, the same rule as for rule
        // steps.
        SanctionType type = SanctionType.valueOf(row.type());
        int badgeY = y + 1;
        graphics.fill(x, badgeY, x + HISTORY_BADGE_SIZE, badgeY + HISTORY_BADGE_SIZE, 0xFF000000 | type.color());
        graphics.centeredText(font, badgeLabel(type), x + HISTORY_BADGE_SIZE / 2, badgeY + 4, 0xFFFFFFFF);

        // Text area sits between badge and date column.
        int textX = x + HISTORY_BADGE_SIZE + 6;
        // 285 − 16 − 6 − 64 − 4 leaves 195 pixels for the reason text.
        int maxTextWidth = COLUMN_WIDTH - HISTORY_BADGE_SIZE - 6 - DATE_COLUMN_WIDTH - 4;
        // A blank key shows the literal reason. Otherwise the key is translated, with the literal
        // reason as the fallback text.
        Component reasonComponent = row.reasonTranslationKey().isBlank()
                ? Component.literal(row.reason())
                : Component.translatableWithFallback(row.reasonTranslationKey(), row.reason());
        String reason = reasonComponent.getString();
        TruncatedText truncatedReason = truncateWithTooltip(reasonComponent, reason, maxTextWidth);
        int textY = y + 5; // vertically centered in the row
        graphics.text(font, truncatedReason.shown(), textX, textY, 0xFFE0E0E0, false);
        // The full text appears as a tooltip only when it was cut. The hover test uses inclusive
        // bounds across the whole text width and row height.
        if (truncatedReason.truncated() && mouseX >= textX && mouseX <= textX + maxTextWidth && mouseY >= y && mouseY <= y + HISTORY_ROW_HEIGHT) {
            setPendingTooltip(List.of(Component.literal(reason)), mouseX, mouseY);
        }

        // Date (top) + time (bottom) centered in the right-hand date column.
        ZonedDateTime zoned = Instant.ofEpochMilli(row.date()).atZone(ZoneId.systemDefault());
        // The date column's center is 32 pixels in from the column's right edge, at x + 253.
        int dateCenterX = x + COLUMN_WIDTH - DATE_COLUMN_WIDTH / 2;
        graphics.centeredText(font, DATE_ONLY.format(zoned), dateCenterX, y + 1, COLOR_SUBTEXT);
        // The time sits one text line (9 pixels) below the date, at 80% scale.
        drawScaledCentered(graphics, TIME_ONLY.format(zoned), dateCenterX, y + 1 + 9, 0.8f, COLOR_SUBTEXT);
    }

    private static String badgeLabel(SanctionType type) {
        // The switch has a case for each of the five constants and no default.
        return switch (type) {
            case BAN -> "B";
            case TEMPBAN -> "TB";
            case KICK -> "K";
            case WARN -> "W";
            case MUTE -> "M";
        };
    }

    private void renderPlayerHead(GuiGraphicsExtractor graphics, int x, int y) {
        // Without a found player, a grey placeholder square is drawn in place of a face.
        if (result == null || !result.found()) {
            graphics.fill(x, y, x + HEAD_SIZE, y + HEAD_SIZE, 0xFF2A2A2A);
            graphics.outline(x, y, HEAD_SIZE, HEAD_SIZE, COLOR_BORDER);
            return;
        }
        PlayerStatusData status = result.status();
        // The status UUID must be a valid UUID string, or fromString throws
        // IllegalArgumentException.
        UUID uuid = UUID.fromString(status.uuid());
        GameProfile profile = new GameProfile(uuid, status.name());

        // An online player is usually in the tab list and carries a resolved skin;
        // anyone else gets the default skin for the profile.
        PlayerSkin skin = null;
        if (status.online()) {
            ClientPacketListener connection = Minecraft.getInstance().getConnection();
            PlayerInfo info = connection != null ? connection.getPlayerInfo(uuid) : null;
            skin = info != null ? info.getSkin() : null;
        }
        if (skin == null) {
            skin = DefaultPlayerSkin.get(profile);
        }

        // The border is drawn one pixel outside the 50-pixel face, so the face itself keeps the
        // full HEAD_SIZE.
        graphics.outline(x - 1, y - 1, HEAD_SIZE + 2, HEAD_SIZE + 2, COLOR_BORDER);
        PlayerFaceExtractor.extractRenderState(graphics, skin, x, y, HEAD_SIZE);
    }

    // Bold style colored by the sanction currently in force.
    private static Style statusStyle(String statusCode) {
        int color = switch (statusCode) {
            case "banned" -> SanctionType.BAN.color();
            case "temporarily_banned" -> SanctionType.TEMPBAN.color();
            case "muted" -> SanctionType.MUTE.color();
            // Any other code, including unknown ones, gets the green no-sanction color.
            default -> 0x2ECC71; // no sanction in force
        };
        return Style.EMPTY.withColor(color).withBold(true);
    }

    private static MutableComponent formatLastSeen(long epochMillis) {
        // A last-seen value of exactly 0 reads as never connected, not as a real timestamp.
        if (epochMillis == 0L) return Component.translatable("gui.modtools.moderation.never");
        ZonedDateTime zoned = Instant.ofEpochMilli(epochMillis).atZone(ZoneId.systemDefault());
        // Formatted as day/month/year, then a pipe, then 24-hour time.
        return Component.literal(DATE_ONLY.format(zoned) + " | " + TIME_ONLY.format(zoned));
    }

    /** Per-frame click region for one checkbox cell. */
    private record CheckboxHit(int x, int y, int size, RuleData rule, int stepIndex, boolean revert) {}
}
