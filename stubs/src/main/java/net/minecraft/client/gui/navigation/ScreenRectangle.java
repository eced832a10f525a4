// Stand-in for Minecraft's net.minecraft.client.gui.navigation.ScreenRectangle: an axis-aligned gui rectangle.
package net.minecraft.client.gui.navigation;

public record ScreenRectangle(int x, int y, int width, int height) {
}
