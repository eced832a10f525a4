// Stand-in for Minecraft's net.minecraft.client.input.KeyEvent: a key press (GLFW key code, scancode, modifiers).
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
}
