package net.teldania.modtools.client;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.teldania.modtools.util.ChatCenter;

/**
 * Centra en cliente solo los mensajes marcados para centrado en cliente, sin tocar los demás mensajes.
 */
public final class ClientChatCentering {
    private ClientChatCentering() {
    }


    public static void onSystemMessage(ClientChatReceivedEvent.System event) {
        // Overlay messages are never centered; only chat-line messages are considered.
        if (event.isOverlay()) {
            return;
        }
        // Unmarked messages keep their original text.
        if (!ChatCenter.isMarkedForClientCentering(event.getMessage())) {
            return;
        }
        // Widths come from the method reference resolved here on the client.
        event.setMessage(ChatCenter.centerWrapped(event.getMessage(), Minecraft.getInstance().font::width));
    }


}
