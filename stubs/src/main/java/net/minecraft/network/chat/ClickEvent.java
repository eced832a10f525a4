// Stand-in for Minecraft's net.minecraft.network.chat.ClickEvent: what clicking a piece of chat text does.
package net.minecraft.network.chat;

public interface ClickEvent {
    /** Runs the command (with or without its leading slash) as the clicking player. */
    record RunCommand(String command) implements ClickEvent {
    }
}
