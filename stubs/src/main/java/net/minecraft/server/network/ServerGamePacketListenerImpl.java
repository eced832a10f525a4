// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection, carrying their chat and commands.
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ServerChatEvent;

public class ServerGamePacketListenerImpl {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private Component disconnectReason;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    /** Closes the connection with a reason; the player leaves the player list. */
    public void disconnect(Component reason) {
        if (disconnectReason != null) {
            return;
        }
        disconnectReason = reason;
        server.output.accept("[" + player.name() + " disconnected] " + reason.getString());
        server.getPlayerList().remove(player);
    }

    public Component disconnectReason() {
        return disconnectReason;
    }

    /** A chat line typed by the player: posts ServerChatEvent and broadcasts it unless cancelled. */
    public void handleChat(String message) {
        if (!NeoForge.EVENT_BUS.post(new ServerChatEvent(player, message)).isCanceled()) {
            server.getPlayerList().broadcastSystemMessage(Component.literal("<" + player.name() + "> " + message), false);
        }
    }

    /** A command typed by the player, with or without the leading slash. */
    public void handleCommand(String command) {
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }
}
