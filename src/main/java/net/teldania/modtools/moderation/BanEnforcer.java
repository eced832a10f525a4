/*
 * Checks each server-side login against ActiveSanctionCache and disconnects the player when a BAN
 * or TEMPBAN is effective. The lookup tries the UUID first and falls back to the profile name only
 * when the UUID yields no ban. While the cache is not ready, every check returns a red
 * "verification unavailable" message, so logins are refused rather than let through.
 */
package net.teldania.modtools.moderation;

import com.mojang.authlib.GameProfile;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Disconnects any player on login whose currently effective sanctions contain a ban.
 */
@EventBusSubscriber(modid = "modtools")
public final class BanEnforcer {

    private static final Component VERIFICATION_UNAVAILABLE = Component.translatable("error.modtools.moderation.verification_unavailable")
        .withStyle(ChatFormatting.RED);
    /**
     * BAN sorts before TEMPBAN, then newer createdAt first. Example: two TEMPBANs created at 100
     * and 200 resolve to the one created at 200, and any BAN beats both.
     */
    private static final Comparator<Sanction> BAN_PRIORITY = Comparator
        .comparingInt((Sanction sanction) -> sanction.type() == SanctionType.BAN ? 0 : 1)
        .thenComparing(Comparator.comparingLong(Sanction::createdAt).reversed());

    public static Component checkActiveBan(UUID playerUuid) {
        // Passing a null name makes the name fallback return nothing, so only the UUID is checked.
        return checkActiveBan(playerUuid, null);
    }

    public static Component checkActiveBan(GameProfile profile) {
        return checkActiveBan(profile.id(), profile.name());
    }

    /** Returns the disconnect component, or {@code null} when login may proceed. */
    public static Component checkActiveBan(UUID playerUuid, String playerName) {
        // Fails closed: an uninitialized or cleared cache blocks the login with a generic message.
        if (!ActiveSanctionCache.isReady()) {
            return VERIFICATION_UNAVAILABLE;
        }
        Sanction ban = resolveActiveBan(playerUuid, playerName);
        return ban == null ? null : SanctionService.buildDisconnectMessage(ban.type(), ban.reason(), ban.expiresAt());
    }

    static Sanction resolveActiveBan(UUID playerUuid, String playerName) {
        // The name index is consulted only when the UUID has no ban.
        Sanction ban = findBan(ActiveSanctionCache.forPlayer(playerUuid));
        if (ban == null) {
            ban = findBan(ActiveSanctionCache.forPlayerName(playerName));
        }
        return ban;
    }

    private static Sanction findBan(List<Sanction> sanctions) {
        return sanctions.stream()
            .filter(sanction -> sanction.type() == SanctionType.BAN || sanction.type() == SanctionType.TEMPBAN)
            .min(BAN_PRIORITY)
            .orElse(null);
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server players can be disconnected here, and other entities are ignored.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        Component blocked = checkActiveBan(player.getGameProfile());
        if (blocked != null) {
            player.connection.disconnect(blocked);
        }
    }

    private BanEnforcer() {
    }
}
