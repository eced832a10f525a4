// Stand-in for Minecraft's net.minecraft.network.chat.HoverEvent: what hovering over a piece of chat text shows.
package net.minecraft.network.chat;

public interface HoverEvent {
    /** Shows the component as a tooltip. */
    record ShowText(Component value) implements HoverEvent {
    }
}
