package net.teldania.modtools.client;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.teldania.modtools.util.ChatCenter;

/**
 * Centra en cliente solo los mensajes marcados para centrado en cliente, sin tocar los demás mensajes.
 */
@Mod.EventBusSubscriber(modid = "modtools", value = Dist.CLIENT)
public final class ClientChatCentering {
    private ClientChatCentering() {
    }


    @SubscribeEvent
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
        event.setMessage(ChatCenter.centerWrapped(event.getMessage(), Minecraft.m_91087_().f_91062_::m_92852_));
    }


}
