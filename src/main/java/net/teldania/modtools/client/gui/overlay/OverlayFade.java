/*
 * Shared math for the notification overlays: an opacity that ramps up after a notice appears and
 * down before it expires, and a pose scale that undoes GUI scales above a reference value.
 */
package net.teldania.modtools.client.gui.overlay;

import net.minecraft.client.Minecraft;

/** 通知叠加层共用的可见度与缩放计算。 */
public final class OverlayFade {

    /** 整体不透明度 ∈[0,1]：入场淡入、离场淡出，取两者较小值。 */
    public static float alpha(long elapsedMillis, long remainingMillis, long fadeMillis) {
        // Example with a fade of 400: elapsed 100 and remaining 2900 give min(0.25, 1) = 0.25. In
        // the last 400 ms fadeOut is the smaller value and controls the result.
        float fadeIn = clamp01((float) elapsedMillis / (float) fadeMillis);
        float fadeOut = clamp01((float) remainingMillis / (float) fadeMillis);
        return Math.min(fadeIn, fadeOut);
    }

    /**
     * 返回 pose 缩放因子：GUI scale 高于参考值时缩回参考值下的视觉尺寸，否则为 1。
     */
    public static float scaleCorrection(double referenceGuiScale) {
        double guiScale = Minecraft.getInstance().getWindow().getGuiScale();
        // A GUI scale of 4 with a reference of 2 gives 0.5.
        return guiScale > referenceGuiScale ? (float) (referenceGuiScale / guiScale) : 1.0F;
    }

    private static float clamp01(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    private OverlayFade() {
    }
}
