/*
 * Modal screen that asks the moderator to confirm applying or reverting one step of a rule against
 * a target player, then sends that request to the server. computePanelHeight looks up the step,
 * builds the message, wraps it and stores the lines and their height. buildContent places the
 * Cancel and Confirm buttons below that height, and renderContent draws the stored lines centred.
 * The code therefore needs computePanelHeight to run before the other two, since messageLines
 * starts empty and messageHeight at zero.
 */
package net.teldania.modtools.moderation.client;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.teldania.modtools.client.gui.ModToolsGuiScreen;
import net.teldania.modtools.client.gui.widget.PanelButton;
import net.teldania.modtools.moderation.SanctionType;
import net.teldania.modtools.moderation.network.ModerationNetworking;
import net.teldania.modtools.moderation.network.RuleData;
import net.teldania.modtools.moderation.network.RuleStepData;
import net.teldania.modtools.util.DurationFormat;

/** Modal confirmation shown before sending an apply/revert to the server. */
public class ConfirmSanctionScreen extends ModToolsGuiScreen {

    private static final int BUTTON_WIDTH = 100;
    private static final int BUTTON_HEIGHT = 20;
    private static final int BUTTON_GAP = 10;
    private static final int TOP_PADDING = 14;
    private static final int BOTTOM_PADDING = 14;
    private static final int GAP_BEFORE_BUTTONS = 14;
    private static final int MESSAGE_LINE_HEIGHT = 11;
    private static final Style WHITE = Style.EMPTY.withColor(ChatFormatting.WHITE);

    private final String targetUuid;
    private final String targetName;
    private final RuleData rule;
    private final int stepIndex;
    private final boolean revert;

    private List<FormattedCharSequence> messageLines = List.of();
    /**
     * Set only by computePanelHeight; buildContent reads it for the button row, so a zero here
     * would put the buttons only GAP_BEFORE_BUTTONS under the padding.
     */
    private int messageHeight;
    /**
     * Top of the button row, set in buildContent from messageHeight.
     */
    private int buttonY;

    public ConfirmSanctionScreen(ModerationScreen parent, String targetUuid, String targetName,
                                 RuleData rule, int stepIndex, boolean revert) {
        super(styledTitle(revert ? "gui.modtools.moderation.revert_title" : "gui.modtools.moderation.confirm_title"), parent);
        this.targetUuid = targetUuid;
        this.targetName = targetName;
        this.rule = rule;
        this.stepIndex = stepIndex;
        this.revert = revert;
        this.panelWidth = 296;
        this.footerHeight = 22;
    }

    @Override
    protected boolean showBackButton() {
        // Cancel/Confirm buttons take the place of a separate Back button.
        return false;
    }

    @Override
    protected int computePanelHeight() {
        // List.get throws IndexOutOfBoundsException if stepIndex is outside the rule's steps.
        RuleStepData step = rule.steps().get(stepIndex);
        // Wraps to 272 pixels (296 minus 24) so text keeps a margin inside the panel.
        messageLines = this.font.split(buildMessage(step), panelWidth - 24);
        messageHeight = messageLines.size() * MESSAGE_LINE_HEIGHT;
        int contentHeight = TOP_PADDING + messageHeight + GAP_BEFORE_BUTTONS + BUTTON_HEIGHT + BOTTOM_PADDING;
        // Example: two wrapped lines give messageHeight 22, content 14+22+14+20+14 = 84, and a
        // panel height of 28+84+22+4 = 138.
        return 28 + contentHeight + footerHeight + 4;
    }

    @Override
    protected void buildContent() {
        int centerX = this.left + this.panelWidth / 2;
        this.buttonY = contentTop() + TOP_PADDING + messageHeight + GAP_BEFORE_BUTTONS;
        // Cancel ends 5 pixels left of centre and Confirm starts 5 pixels right, so the 210-pixel
        // pair is centred in the panel.
        int cancelX = centerX - BUTTON_WIDTH - BUTTON_GAP / 2;
        int confirmX = centerX + BUTTON_GAP / 2;
        this.addRenderableWidget(PanelButton.secondary(cancelX, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT,
                Component.translatable("gui.modtools.common.cancel"),
                b -> goBack()));
        this.addRenderableWidget(PanelButton.of(confirmX, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT,
                Component.translatable(revert ? "gui.modtools.moderation.revert" : "gui.modtools.moderation.confirm"),
                b -> {
                    // The revert flag travels with the request, so one call serves both applying
                    // and reverting; the screen then closes either way.
                    ModerationNetworking.sendApplyRuleStep(targetUuid, targetName, rule.id(), stepIndex, revert);
                    goBack();
                }));
    }

    private Component buildMessage(RuleStepData step) {
        // valueOf throws IllegalArgumentException if the step's type string is not a SanctionType
        // constant name.
        SanctionType type = SanctionType.valueOf(step.type());
        Component typeWord = type.displayName().withStyle(
                Style.EMPTY.withColor(type.color()).withBold(true));
        Component ruleName = rule.displayName();
        // An empty duration label picks the untimed key with three arguments; otherwise the timed
        // key takes four, with the duration second.
        if (step.durationLabel().isEmpty()) {
            return Component.translatable(
                    revert ? "gui.modtools.moderation.revert_question" : "gui.modtools.moderation.apply_question",
                    typeWord, targetName, ruleName).withStyle(WHITE);
        }
        Component duration = DurationFormat.localizedLabel(step.durationLabel());
        return Component.translatable(
                revert ? "gui.modtools.moderation.revert_timed_question"
                        : "gui.modtools.moderation.apply_timed_question",
                typeWord, duration, targetName, ruleName).withStyle(WHITE);
    }

    @Override
    protected void renderContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int centerX = this.left + this.panelWidth / 2;
        int y = contentTop() + TOP_PADDING;
        // Each line advances MESSAGE_LINE_HEIGHT, matching the height reserved in
        // computePanelHeight, so the last line ends GAP_BEFORE_BUTTONS above the buttons.
        for (FormattedCharSequence line : messageLines) {
            graphics.centeredText(this.font, line, centerX, y, 0xFFFFFFFF);
            y += MESSAGE_LINE_HEIGHT;
        }
    }

}
