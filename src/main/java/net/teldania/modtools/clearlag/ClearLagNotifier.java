/*
 * Delivers ClearLag messages to players in one of two ways, chosen by ClearLagConfig.useActionBar
 * at each call: as an action-bar display sent through BroadcastNetworking, or as a chat message
 * framed by the configured prefix. Source reports for mass item drops go only to players who pass
 * the modtools.clearlag permission check, and they carry a clickable teleport button.
 */
package net.teldania.modtools.clearlag;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.teldania.modtools.broadcast.network.BroadcastNetworking;
import net.teldania.modtools.clearlag.network.ClearLagSourceData;
import net.teldania.modtools.permission.PermissionUtil;
import net.teldania.modtools.util.LegacyText;
import net.teldania.modtools.util.ModToolsMessages;

public final class ClearLagNotifier {
    private static final String PERMISSION = "modtools.clearlag";
    /**
     * This sets how long the action-bar display lasts, in ticks; at the normal 20 ticks per second
     * that is five seconds.
     */
    private static final int DISPLAY_TICKS = 100;
    private static final Style WHITE = Style.EMPTY.withColor(ChatFormatting.WHITE);
    private static final Style RED = Style.EMPTY.withColor(ChatFormatting.RED);
    private static final Style HIGHLIGHT = Style.EMPTY
        .withColor(ModToolsMessages.HIGHLIGHT_COLOR)
        .withBold(true);

    private ClearLagNotifier() {
    }

    public static void broadcast(MinecraftServer server, Component message) {
        // The mode and prefix are read on every call, so a config change applies to the next
        // message without a restart.
        if (ClearLagConfig.useActionBar()) {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                BroadcastNetworking.sendDisplayTo(
                    player, "actionbar", LegacyText.parse(ClearLagConfig.prefix()), message, DISPLAY_TICKS
                );
            }
        } else {
            // Chat mode uses one server-wide system broadcast instead of the per-player loop.
            server.getPlayerList().broadcastSystemMessage(chatComponent(message), false);
        }
    }

    public static void notifyPlayer(ServerPlayer player, Component message) {
        if (ClearLagConfig.useActionBar()) {
            BroadcastNetworking.sendDisplayTo(
                player, "actionbar", LegacyText.parse(ClearLagConfig.prefix()), message, DISPLAY_TICKS
            );
        } else {
            player.sendSystemMessage(chatComponent(message));
        }
    }

    /**
     * Sends the detailed source message only to players with the ClearLag permission.
     */
    public static void notifyStaffOfSource(MinecraftServer server, ClearLagSourceData source) {
        Component message = Component.translatable(
            "notification.modtools.clearlag.mass_drop_source").withStyle(WHITE).append(sourceLineComponent(source));
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // The permission is checked for each player on every call, so the set of recipients
            // follows current permissions.
            if (PermissionUtil.hasPermission(player.createCommandSourceStack(), PERMISSION)) {
                player.sendSystemMessage(ModToolsMessages.of(message));
            }
        }
    }

    /**
     * Builds the source line with item count, coordinates and a teleport button.
     */
    public static Component sourceLineComponent(ClearLagSourceData source) {
        // The dimension is quoted so it is passed as a single argument. For dimension
        // minecraft:overworld at 10, 64, -5, the command is /mt clearlag tp "minecraft:overworld"
        // 10 64 -5.
        String command = "/mt clearlag tp \"" + source.dimension() + "\" " + source.x()
            + " " + source.y() + " " + source.z();
        Component button = Component.translatable("gui.modtools.clearlag.teleport_button")
            .withStyle(HIGHLIGHT
                .withClickEvent(new ClickEvent.RunCommand(command))
                .withHoverEvent(new HoverEvent.ShowText(Component.translatable("gui.modtools.clearlag.teleport_tooltip"))));
        // The line joins the item-count text, a red dash, the coordinates with the dimension in
        // brackets, and then the button.
        return Component.translatable(
            "message.modtools.clearlag.source_items", source.itemCount()
        )
            .withStyle(WHITE)
            .append(Component.literal("-").withStyle(RED))
            .append(Component.literal(" x:" + source.x() + " y:" + source.y()
                + " z:" + source.z() + " (" + source.dimension() + ") ").withStyle(WHITE))
            .append(button);
    }

    private static Component chatComponent(Component message) {
        // The chat frame is a line break, the prefix, a blank line, the message and a closing line
        // break, which sets the message apart from surrounding chat.
        Component prefix = LegacyText.parse(ClearLagConfig.prefix());
        return Component.literal("\n")
            .append(prefix)
            .append(Component.literal("\n\n"))
            .append(message)
            .append(Component.literal("\n"));
    }
}
