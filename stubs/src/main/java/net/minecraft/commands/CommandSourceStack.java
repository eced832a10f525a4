// Stand-in for Minecraft's CommandSourceStack: who runs a command, at which permission level, and where replies go.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;
    private final String textName;
    private final PermissionSet permissions;
    private final Consumer<Component> output;

    public CommandSourceStack(MinecraftServer server, Entity entity, String textName, int permissionLevel, Consumer<Component> output) {
        this.server = server;
        this.entity = entity;
        this.textName = textName;
        this.permissions = new PermissionSet(permissionLevel);
        this.output = output;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Entity getEntity() {
        return entity;
    }

    public PermissionSet permissions() {
        return permissions;
    }

    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /** Replies to the source; with broadcastToOps the other operators online see it too, as "[name: message]" in grey italics. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        Component reply = message.get();
        output.accept(reply);
        // No gamerule or silent flag is checked before broadcasting, unlike Minecraft, where
        // sendCommandFeedback must be on for other operators to see it and logAdminCommands also
        // writes it to the server log.
        if (broadcastToOps) {
            Component notice = Component.literal("[" + textName + ": ").append(reply).append(Component.literal("]"))
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC);
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                if (player != entity && server.getPlayerList().isOp(player.getGameProfile())) {
                    player.sendSystemMessage(notice);
                }
            }
        }
    }

    public void sendFailure(Component message) {
        output.accept(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }
}
