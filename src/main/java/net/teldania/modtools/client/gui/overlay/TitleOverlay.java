/*
 * Draws a title notice near the middle of the screen: a scaled-up title block above a white
 * message block, inside a translucent box. show() wraps both texts, measures the box with title
 * widths multiplied by TITLE_SCALE, and stores lines, sizes and timing in static fields, replacing
 * any earlier title. onRenderGui reads these fields on each GUI render, fades through OverlayFade
 * and shrinks the whole box at large GUI scales. A notice draws only while its title has lines,
 * whatever the message holds.
 */
package net.teldania.modtools.client.gui.overlay;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.teldania.modtools.util.LegacyText;

import org.joml.Matrix3x2fStack;

/**
 * 屏幕中央的标题通知，与 {@link ActionBarOverlay} 共用入场/离场渐变。
 *
 * <p>布局：标题（按固定倍率放大）在上，正文（白色）在下，整体居中并略向上偏移。</p>
 */
@EventBusSubscriber(modid = "modtools", value = Dist.CLIENT)
public final class TitleOverlay {

    /** 标题/正文各自的换行宽度上限（像素）。 */
    public static final int MAX_TEXT_WIDTH = 220;
    /** 标题字号倍率。 */
    private static final float TITLE_SCALE = 1.4F;
    private static final int LINE_HEIGHT = 10;
    private static final int TITLE_GAP = 10;
    private static final int PADDING_X = 16;
    private static final int PADDING_Y = 10;
    /** 矩形中心相对屏幕中心的竖直偏移（向上）。 */
    private static final int CENTER_Y_OFFSET = -30;
    /** 半透明背景透明度，与 action bar 一致。 */
    private static final int BACKGROUND_ALPHA = 0x90;
    private static final long FADE_MILLIS = 400L;
    /** GUI scale 高于此值时按比例缩小，保持该 scale 下的视觉尺寸。 */
    private static final double REFERENCE_GUI_SCALE = 2.0;

    /**
     * When this list is empty nothing is drawn, even if messageLines has content.
     */
    private static List<FormattedCharSequence> titleLines = List.of();
    private static List<FormattedCharSequence> messageLines = List.of();
    /** 缩放后的标题行高，在 show() 里算好缓存。 */
    private static int titleLineHeight = LINE_HEIGHT;
    private static int boxWidth = 0;
    private static int boxHeight = 0;
    private static long showAtMillis = 0L;
    private static long durationMillis = 0L;

    private TitleOverlay() {
    }

    /** 入口 1：带 & 颜色码的标题文本。正文统一白色。 */
    public static void show(String titleRaw, String subtitleRaw, int durationTicks) {
        show(LegacyText.parse(titleRaw), LegacyText.parse("&f" + subtitleRaw), durationTicks);
    }

    /** 入口 2：已构建好的组件（保留它自带的颜色）。 */
    public static void show(Component title, Component subtitle, int durationTicks) {
        Minecraft minecraft = Minecraft.getInstance();
        // 标题按缩放后的宽度自换行：传 MAX_TEXT_WIDTH/TITLE_SCALE 作为原始宽上限，
        // 放大后恰好不超过 MAX_TEXT_WIDTH。正文按常规上限换行。
        List<FormattedCharSequence> builtTitle =
            minecraft.font.split(title, Math.round(MAX_TEXT_WIDTH / TITLE_SCALE));
        List<FormattedCharSequence> builtMessage = minecraft.font.split(subtitle, MAX_TEXT_WIDTH);

        int contentWidth = 0;
        for (FormattedCharSequence line : builtTitle) {
            // The raw wrap width is round(220 / 1.4) = 157 px, and 157 × 1.4 = 219.8 stays within
            // 220. The int cast truncates scaled widths, so 219.8 counts as 219.
            contentWidth = Math.max(contentWidth, (int) (minecraft.font.width(line) * TITLE_SCALE));
        }
        for (FormattedCharSequence line : builtMessage) {
            contentWidth = Math.max(contentWidth, minecraft.font.width(line));
        }

        titleLines = builtTitle;
        messageLines = builtMessage;
        // 缓存缩放后的标题行高。
        titleLineHeight = Math.round(LINE_HEIGHT * TITLE_SCALE);
        int titleBlockHeight = builtTitle.size() * titleLineHeight;
        // The gap is reserved only when a message exists, so a title-only box has no empty space
        // below the title.
        int messageBlockHeight = builtMessage.isEmpty()
            ? 0
            : TITLE_GAP + builtMessage.size() * LINE_HEIGHT;

        boxWidth = contentWidth + PADDING_X * 2;
        // Example: two title lines and one message line give 2 × 14 + (10 + 10) + 20 = 68.
        boxHeight = titleBlockHeight + messageBlockHeight + PADDING_Y * 2;
        showAtMillis = System.currentTimeMillis();
        // At 50 ms per tick, 100 ticks last 5000 ms.
        durationMillis = durationTicks * 50L;
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (titleLines.isEmpty()) {
            return;
        }
        long now = System.currentTimeMillis();
        long elapsed = now - showAtMillis;
        long remaining = durationMillis - elapsed;
        if (remaining <= 0L) {
            return;// expired
        }

        Minecraft minecraft = Minecraft.getInstance();
        GuiGraphicsExtractor graphics = event.getGuiGraphics();
        float alpha = OverlayFade.alpha(elapsed, remaining, FADE_MILLIS);
        int centerX = graphics.guiWidth() / 2;
        int centerY = graphics.guiHeight() / 2 + CENTER_Y_OFFSET;
        // The box is centered on centerY rather than anchored to an edge. With guiHeight 240 and
        // boxHeight 68, centerY is 90 and boxTop is 56.
        int boxTop = centerY - boxHeight / 2;
        int boxLeft = centerX - boxWidth / 2;

        int backgroundColor = ((int) (BACKGROUND_ALPHA * alpha) & 0xFF) << 24;
        int textAlphaByte = ((int) (255 * alpha)) & 0xFF;

        // 按相对 scale-2 的差值补偿（见 REFERENCE_GUI_SCALE）。
        float scaleCorrection = OverlayFade.scaleCorrection(REFERENCE_GUI_SCALE);
        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        // The scale pivot is the box center, so at GUI scale 4 the box shrinks by half toward its
        // middle.
        pose.translate(centerX, centerY);
        pose.scale(scaleCorrection, scaleCorrection);
        pose.translate(-centerX, -centerY);

        graphics.fill(boxLeft, boxTop, boxLeft + boxWidth, boxTop + boxHeight, backgroundColor);

        if (textAlphaByte >= 0x04) {
            int textColor = (textAlphaByte << 24) | 0x00FFFFFF;
            int y = boxTop + PADDING_Y;
            // 标题：平移到 (centerX, y) 后整体放大，各行在局部坐标中以 x=0 居中绘制。
            pose.pushMatrix();
            // The inner push stacks TITLE_SCALE on top of the GUI scale correction. Popping it
            // before the message keeps the message at normal size.
            pose.translate(centerX, y);
            pose.scale(TITLE_SCALE, TITLE_SCALE);
            int titleY = 0;
            for (FormattedCharSequence line : titleLines) {
                graphics.centeredText(minecraft.font, line, 0, titleY, textColor);
                // 10 × 1.4 = 14 matches titleLineHeight, which the layout reserves per line.
                titleY += LINE_HEIGHT;// 原始行高（未缩放），pose scale 会乘上
            }
            pose.popMatrix();
            // Screen-space y advances by the scaled height, so the message starts below the last
            // title line plus TITLE_GAP.
            y += titleLines.size() * titleLineHeight; // 缩放后的标题块高
            if (!messageLines.isEmpty()) {
                y += TITLE_GAP;
                for (FormattedCharSequence line : messageLines) {
                    graphics.centeredText(minecraft.font, line, centerX, y, textColor);
                    y += LINE_HEIGHT;
                }
            }
        }
        // This closes the outer push so the correction does not leak into later drawing.
        pose.popMatrix();
    }
}
