// Stand-in for Minecraft's net.minecraft.client.input.MouseButtonInfo: which mouse button, with the modifier keys held.
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {
}
