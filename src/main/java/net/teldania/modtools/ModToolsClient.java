/*
 * Client-only entry class whose constructor subscribes ClientChatCentering's system-message
 * handler to the game event bus.
 */
package net.teldania.modtools;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.teldania.modtools.client.ClientChatCentering;
import net.teldania.modtools.util.ChatCenter;

@Mod(value = ModTools.MODID, dist = Dist.CLIENT)
public class ModToolsClient {
    public ModToolsClient(ModContainer container) {
        NeoForge.EVENT_BUS.addListener(ClientChatCentering::onSystemMessage);
    }

    /**
     * Rewrites a received system chat line into a centered, wrapped form when its plain text
     * carries either ModTools tag.
     */
    private static void centerSystemMessage(ClientChatReceivedEvent.System event) {
        // Action-bar (overlay) messages are left untouched; only lines that go to the chat window
        // are considered.
        if (event.isOverlay()) {
            return;
        }
        Component message = event.getMessage();
        String plain = message.getString();
        // The tag test uses the flattened plain text, so a tag split across styled parts still
        // matches.
        if (!plain.contains("[MODTOOLS]") && !plain.contains("[CLEARLAG]")) {
            return;
        }
        // The line width is measured in pixels with the client font's width function, so the
        // centering matches what the player sees.
        event.setMessage(ChatCenter.centerWrapped(message, Minecraft.getInstance().font::width));
    }
}
