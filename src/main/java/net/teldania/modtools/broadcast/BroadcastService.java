/*
 * Checks a raw message and delivers it to every player over one Channel, then plays the configured
 * sound to all players. Chat messages are assembled here with the configured prefix. Action bar
 * and title messages go through BroadcastNetworking, with a duration converted from configured
 * seconds to ticks.
 */
package net.teldania.modtools.broadcast;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.players.PlayerList;
import net.teldania.modtools.broadcast.network.BroadcastNetworking;
import net.teldania.modtools.network.NetworkValidation;
import net.teldania.modtools.util.LegacyText;
import net.teldania.modtools.util.ModToolsSounds;

/** Sends broadcast messages to all players via chat, action bar or title. */
public final class BroadcastService {
    public enum Channel {
        CHAT("chat"),
        ACTION_BAR("actionbar"),
        TITLE("title");

        private final String id;

        Channel(String id) {
            this.id = id;
        }

        public String id() {
            return id;
        }

        /**
         * Matches each id case-insensitively, using Locale.ROOT so the result does not depend on
         * the server locale; "ActionBar" yields ACTION_BAR, and anything unmatched throws
         * IllegalArgumentException.
         */
        public static Channel parse(String raw) {
            String normalized = raw.toLowerCase(Locale.ROOT);
            for (Channel channel : values()) {
                if (channel.id.equals(normalized)) return channel;
            }
            throw new IllegalArgumentException("Invalid destination: " + raw);
        }
    }

    /** Returns whether the message passed validation and was sent. */
    public static boolean broadcast(MinecraftServer server, Channel channel, String rawMessage) {
        // A blank or over-long message returns false before anything is sent or any sound is
        // played.
        if (!NetworkValidation.isNonBlankWithLengthAtMost(rawMessage, NetworkValidation.MAX_MESSAGE_LENGTH)) return false;

        PlayerList playerList = server.getPlayerList();
        switch (channel) {
            case CHAT -> broadcastChat(playerList, rawMessage);
            // Seconds times 20 gives game ticks, so the default 6 seconds becomes 120 ticks.
            case ACTION_BAR -> BroadcastNetworking.broadcastDisplay(server, "actionbar",
                    rawMessage, BroadcastConfig.actionBarSeconds() * 20);
            case TITLE -> BroadcastNetworking.broadcastDisplay(server, "title",
                    rawMessage, BroadcastConfig.titleSeconds() * 20);
        }

        // The sound plays after delivery on any of the three channels.
        playSound(playerList);
        return true;
    }

    private static void broadcastChat(PlayerList playerList, String rawMessage) {
        Component prefix = LegacyText.parse(BroadcastConfig.prefix());
        Component message = LegacyText.parse(rawMessage);
        // Wraps the message in line breaks, with an empty line between prefix and message, so the
        // broadcast stands apart from surrounding chat.
        Component line = Component.literal("\n")
                .append(prefix)
                .append(Component.literal("\n\n"))
                .append(message)
                .append(Component.literal("\n"));
        playerList.broadcastSystemMessage(line, false);
    }

    private static void playSound(PlayerList playerList) {
        ModToolsSounds.playToAll(playerList, BroadcastConfig.sound());
    }

    private BroadcastService() {}
}
