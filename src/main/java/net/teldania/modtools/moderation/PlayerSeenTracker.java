/*
 * Stamps player_seen with the UUID, name and current time on both login and logout of server
 * players. The values are captured on the event thread, and the write is handed to
 * Database.submit, so the event does not wait for it. Failures are logged and swallowed.
 */
package net.teldania.modtools.moderation;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.teldania.modtools.ModTools;
import net.teldania.modtools.data.Database;

/**
 * Stamps {@code player_seen} on player join and quit, writing through
 * {@link Database#submit}.
 */
@EventBusSubscriber(modid = "modtools")
public final class PlayerSeenTracker {

    @SubscribeEvent
    public static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        record(event.getEntity());
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        record(event.getEntity());
    }

    private static void record(Player player) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        UUID playerId = serverPlayer.getUUID();
        // The UUID, name and timestamp are read before submitting, so the queued task does not
        // touch the player object later.
        String playerName = serverPlayer.getGameProfile().name();
        long now = System.currentTimeMillis();
        Database.submit(() -> {
            PlayerSeenRepository.recordSeen(playerId, playerName, now);
            return null;
        }).exceptionally(error -> {
            ModTools.LOGGER.error(
                "[MODTOOLS] Could not record the login for {}",
                playerName,
                Database.rootCause(error)
            );
            return null;
        });
    }

    private PlayerSeenTracker() {
    }
}
