// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection, carrying their chat, commands and Tab requests.
package net.minecraft.server.network;

import java.util.stream.Collectors;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.Message;
import com.mojang.brigadier.suggestion.Suggestion;

import net.minecraft.commands.CommandSourceStack;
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

    /**
     * The player pressed Tab over a partly typed command (with or without the leading slash): the dispatcher
     * completes it for the player's command source and the suggestions go back to the player.
     */
    public void handleCustomCommandSuggestions(String command) {
        String input = command.startsWith("/") ? command.substring(1) : command;
        CommandDispatcher<CommandSourceStack> dispatcher = server.getCommands().getDispatcher();
        dispatcher.getCompletionSuggestions(dispatcher.parse(input, player.createCommandSourceStack()))
                .thenAccept(suggestions -> server.output.accept("[" + player.name() + " suggestions]" + suggestions.getList()
                        .stream().map(ServerGamePacketListenerImpl::describe).collect(Collectors.joining(","))));
    }

    /** " text", with the tooltip in brackets where the suggestion has one. */
    private static String describe(Suggestion suggestion) {
        Message tooltip = suggestion.getTooltip();
        return " " + suggestion.getText() + (tooltip == null ? "" : " (" + tooltip.getString() + ")");
    }
}
