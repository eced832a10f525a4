package net.teldania.modtools.moderation;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.CommandEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.teldania.modtools.util.DurationFormat;
import net.teldania.modtools.util.ModToolsMessages;

/**
 * Blocks public and private chat while a mute sanction is effective.
 *
 * <p>While the sanction cache is not ready, chat is blocked with a generic
 * notice.</p>
 */
@EventBusSubscriber(modid = "modtools")
public final class MuteEnforcer {

    private static final Style WHITE = Style.EMPTY.withColor(ChatFormatting.WHITE);
    private static final Style GRAY = Style.EMPTY.withColor(ChatFormatting.GRAY);
    private static final Component VERIFICATION_UNAVAILABLE = Component.translatable("error.modtools.moderation.chat_verification_unavailable")
        .withStyle(WHITE);

    /**
     * Public server chat. Cancelling the {@link ServerChatEvent} stops the
     * message from being broadcast.
     */
    @SubscribeEvent
    public static void onServerChat(ServerChatEvent event) {
        if (blockMessage(event.getPlayer())) {
            event.setCanceled(true);
        }
    }

    /**
     * {@code /msg}, {@code /tell}, {@code /me} and team chat arrive as commands,
     * so {@link ServerChatEvent} never sees them. The full input string is read
     * from the parse results and the acting player from its
     * {@link CommandSourceStack}.
     */
    @SubscribeEvent
    public static void onCommand(CommandEvent event) {
        // This is the raw input string and may or may not begin with a slash.
        String command = event.getParseResults().getReader().getString();
        if (!isChatCommand(command)) {
            return;
        }

        CommandSourceStack source = event.getParseResults().getContext().getSource();
        ServerPlayer player = source.getPlayer();
        // Sources without a player, such as the console, are never blocked.
        if (player != null && blockMessage(player)) {
            event.setCanceled(true);
        }
    }

    public static boolean blockMessage(ServerPlayer player) {
        Decision decision = decision(player.getUUID());
        if (!decision.blocked()) {
            return false;
        }

        // Without a ready cache, no mute is known, so only the generic notice is sent.
        Component message = decision.unavailable()
            ? VERIFICATION_UNAVAILABLE
            : buildReminder(decision.mute());
        player.sendSystemMessage(ModToolsMessages.of(message));
        return true;
    }

    static Decision decision(UUID playerUuid) {
        if (!ActiveSanctionCache.isReady()) {
            return Decision.unavailableResult();
        }

        // Mutes are looked up by UUID only; the name index is not consulted. Any MUTE blocks, and
        // the reminder uses the first one in index order.
        Sanction mute = ActiveSanctionCache.forPlayer(playerUuid).stream()
            .filter(sanction -> sanction.type() == SanctionType.MUTE)
            .findFirst()
            .orElse(null);
        return mute == null ? Decision.allowed() : Decision.muted(mute);
    }

    /**
     * Mute enforcement is limited to commands that can emit private or public
     * messages.
     */
    static boolean isChatCommand(String input) {
        // For example, "/MSG Bob hi" yields "msg". Only the bare first word is compared, so a
        // namespaced form like "minecraft:msg" does not match.
        String normalized = input.strip();
        if (normalized.startsWith("/")) {
            normalized = normalized.substring(1);
        }

        int separator = normalized.indexOf(' ');
        String command = (separator >= 0 ? normalized.substring(0, separator) : normalized)
            .toLowerCase(Locale.ROOT);
        return switch (command) {
            case "me", "msg", "tell", "w", "teammsg", "tm" -> true;
            default -> false;
        };
    }

    private static Component buildReminder(Sanction mute) {
        Component message = Component.translatable("message.modtools.moderation.muted_reminder").withStyle(WHITE);
        // expiresAt 0 is a permanent mute, which has no remaining time to show.
        if (mute.expiresAt() == 0L) {
            return message;
        }

        return message.copy().append(Component.translatable(
            "message.modtools.moderation.muted_remaining",
            DurationFormat.remainingDetailed(mute.expiresAt())
        ).withStyle(GRAY));
    }

    /**
     * blocked is true both when muted and when unavailable. mute is non-null only in the muted
     * case.
     */
    record Decision(boolean blocked, boolean unavailable, Sanction mute) {

        private static Decision allowed() {
            return new Decision(false, false, null);
        }

        private static Decision unavailableResult() {
            return new Decision(true, true, null);
        }

        private static Decision muted(Sanction mute) {
            return new Decision(true, false, mute);
        }
    }

    private MuteEnforcer() {
    }
}
