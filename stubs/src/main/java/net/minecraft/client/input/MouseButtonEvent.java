// Stand-in for Minecraft's net.minecraft.client.input.MouseButtonEvent: a mouse button press or release at a gui position.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {
    public int button() {
        return buttonInfo.button();
    }
}
