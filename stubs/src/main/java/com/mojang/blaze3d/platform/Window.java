// Stand-in for Minecraft's com.mojang.blaze3d.platform.Window: the game window's gui scale and gui-scaled size.
package com.mojang.blaze3d.platform;

public class Window {
    private double guiScale;
    private int guiScaledWidth;
    private int guiScaledHeight;

    public Window(double guiScale, int guiScaledWidth, int guiScaledHeight) {
        this.guiScale = guiScale;
        this.guiScaledWidth = guiScaledWidth;
        this.guiScaledHeight = guiScaledHeight;
    }

    public double getGuiScale() {
        return guiScale;
    }

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }

    /**
     * Sets the scaled size directly, unlike Minecraft, where the gui scale derives it.
     */
    public void setGuiScaledSize(int width, int height) {
        this.guiScaledWidth = width;
        this.guiScaledHeight = height;
    }
}
