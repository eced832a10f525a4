/*
 * Draws one centered notice box above the hotbar, holding wrapped prefix lines, a blank line and
 * message lines. show() wraps the text, measures the box and stores the lines, size, start time
 * and duration in static fields, replacing any earlier notice. onRenderGui reads those fields on
 * each GUI render, fades the box in and out through OverlayFade, and stops drawing once the
 * duration has passed.
 */
package net.teldania.modtools.client.gui.overlay;

import java.util.ArrayList;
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
 * 物品栏上方的居中通知。
 * 只有一个槽位——新消息直接覆盖旧的。
 */
@EventBusSubscriber(modid = "modtools", value = Dist.CLIENT)
public final class ActionBarOverlay {

    /** 换行上限（像素）。 */
    public static final int MAX_TEXT_WIDTH = 190;
    private static final int LINE_HEIGHT = 10;
    private static final int PADDING_X = 14;
    private static final int PADDING_Y = 10;
    /** 距屏幕底边的距离。 */
    private static final int BOTTOM_MARGIN = 55;
    /** 半透明背景透明度。 */
    private static final int BACKGROUND_ALPHA = 0x90;
    private static final long FADE_MILLIS = 400L;
    /** GUI scale 高于此值时按比例缩小，保持该 scale 下的视觉尺寸。 */
    private static final double REFERENCE_GUI_SCALE = 2.0;

    /**
     * Empty until the first show(). Every show() adds a blank separator line, so the list is never
     * empty afterwards, and the render check then relies on the duration.
     */
    private static List<FormattedCharSequence> lines = List.of();
    private static int boxWidth = 0;
    private static int boxHeight = 0;
    private static long showAtMillis = 0L;
    private static long durationMillis = 0L;

    private ActionBarOverlay() {
    }

    /** 入口 1：带传统 & 颜色码的文本。前缀 + 空行 + 白色正文。 */
    public static void show(String prefixRaw, String messageRaw, int durationTicks) {
        // Prepending &f makes the message white by default, while the prefix keeps whatever codes
        // it carries.
        show(LegacyText.parse(prefixRaw), LegacyText.parse("&f" + messageRaw), durationTicks);
    }

    /** 入口 2：已构建好的组件（保留它自带的颜色）。 */
    public static void show(Component prefix, Component message, int durationTicks) {
        Minecraft minecraft = Minecraft.getInstance();
        List<FormattedCharSequence> built = new ArrayList<>();
        built.addAll(minecraft.font.split(prefix, MAX_TEXT_WIDTH));
        // The blank separator counts toward boxHeight as a full LINE_HEIGHT.
        built.add(FormattedCharSequence.EMPTY);
        built.addAll(minecraft.font.split(message, MAX_TEXT_WIDTH));

        int contentWidth = 0;
        for (FormattedCharSequence line : built) {
            contentWidth = Math.max(contentWidth, minecraft.font.width(line));
        }

        lines = built;
        // Example: a widest line of 150 px, one prefix line and two message lines (four lines with
        // the blank) give a 178 × 60 box.
        boxWidth = contentWidth + PADDING_X * 2;
        boxHeight = built.size() * LINE_HEIGHT + PADDING_Y * 2;
        showAtMillis = System.currentTimeMillis();
        // Ticks become milliseconds at 50 ms per tick, so 60 ticks last 3000 ms.
        durationMillis = durationTicks * 50L;
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (lines.isEmpty()) {
            return;
        }
        long now = System.currentTimeMillis();
        long elapsed = now - showAtMillis;
        long remaining = durationMillis - elapsed;
        // A durationTicks of zero or less also ends here, so such a notice never shows.
        if (remaining <= 0L) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        GuiGraphicsExtractor graphics = event.getGuiGraphics();
        float alpha = OverlayFade.alpha(elapsed, remaining, FADE_MILLIS);
        int centerX = graphics.guiWidth() / 2;
        int boxBottom = graphics.guiHeight() - BOTTOM_MARGIN;
        int boxTop = boxBottom - boxHeight;
        int boxLeft = centerX - boxWidth / 2;

        // Only the alpha byte is set, so the background is black. At full opacity its alpha is
        // 0x90 (144), and at alpha 0.25 it is 36.
        int backgroundColor = ((int) (BACKGROUND_ALPHA * alpha) & 0xFF) << 24;
        int textAlphaByte = ((int) (255 * alpha)) & 0xFF;

        // 按相对 scale-2 的差值补偿（见 REFERENCE_GUI_SCALE）。
        float scaleCorrection = OverlayFade.scaleCorrection(REFERENCE_GUI_SCALE);
        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        // Translate, scale, translate back scales about the box's bottom-center. At GUI scale 4
        // the box halves in size while its bottom edge stays BOTTOM_MARGIN above the screen
        // bottom.
        pose.translate(centerX, boxBottom);
        pose.scale(scaleCorrection, scaleCorrection);
        pose.translate(-centerX, -boxBottom);

        graphics.fill(boxLeft, boxTop, boxLeft + boxWidth, boxTop + boxHeight, backgroundColor);

        // Below an alpha byte of 4 the text is skipped, while the faint background is still drawn.
        if (textAlphaByte >= 0x04) {
            int textColor = (textAlphaByte << 24) | 0x00FFFFFF;
            int y = boxTop + PADDING_Y;
            for (FormattedCharSequence line : lines) {
                graphics.centeredText(minecraft.font, line, centerX, y, textColor);
                y += LINE_HEIGHT;
            }
        }
        // This pop matches the push above; without it the scale would carry into later GUI
        // drawing.
        pose.popMatrix();
    }
}
