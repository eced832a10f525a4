package net.teldania.modtools.automessages;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.players.PlayerList;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.teldania.modtools.ModTools;
import net.teldania.modtools.automessages.network.AutoMessagesNetworking;
import net.teldania.modtools.util.ModToolsSounds;

/**
 * Broadcast scheduler for ModTools auto-messages, in random or sequential
 * order, with an interval measured in real time. Other components can reset
 * the countdown.
 *
 * <p>The countdown resets at server start and advances only on POST ticks to
 * avoid double processing per tick.</p>
 */
@EventBusSubscriber(modid = ModTools.MODID)
public final class AutoMessageScheduler {

    /** Epoch (ms) when the next broadcast should be sent; -1 = not started (per-world). */
    private static long nextSendAt = -1L;

    /** Index of the next message for sequential mode; reset on server start (per-world). */
    private static int nextSequentialIndex = 0;

    /**
     * Slot just sent in random mode, to avoid repeating it when picking;
     * -1 means none. Reset on server start (per-world).
     */
    private static int lastSentIndex = -1;

    private AutoMessageScheduler() {
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // Per-world state: reset so nothing carries over from the previous world.
        nextSequentialIndex = 0;
        lastSentIndex = -1;
        nextSendAt = -1L;
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Contain the failure, log it, and reset the countdown so the broadcaster keeps running.
        try {
            tick(event.getServer());
        } catch (RuntimeException e) {
            ModTools.LOGGER.error("[MODTOOLS] Error in the automatic message cycle", e);
            // Rescheduling after a failure waits a full interval before the next try, instead of
            // failing again on every tick.
            scheduleNext();
        }
    }

    private static void tick(MinecraftServer server) {
        // The first tick after start only arms the countdown. Nothing is sent until one full
        // interval has passed.
        if (nextSendAt < 0L) {
            scheduleNext();
            return;
        }

        List<AutoMessage> messages = AutoMessagesConfig.messages();
        // The deadline is not moved while the list is empty. Once it has passed, the first message
        // added goes out on the next tick.
        if (messages.isEmpty()) {
            return;
        }

        long now = System.currentTimeMillis();
        if (now < nextSendAt) {
            return;
        }

        boolean random = AutoMessagesConfig.randomOrder();
        // floorMod keeps the index valid if the list shrank since the last send: stored index 5
        // with 3 messages gives 2.
        int indexToSend = random
                ? randomIndexAvoidingRepeat(messages.size())
                : Math.floorMod(nextSequentialIndex, messages.size());

        send(server, messages.get(indexToSend));
        // Recorded in both modes, so switching to random order still avoids repeating the last
        // sequential message.
        lastSentIndex = indexToSend;

        // Sequential mode advances to the next position; random mode picks afresh on each turn.
        if (!random) {
            nextSequentialIndex = (indexToSend + 1) % messages.size();
        }

        scheduleNext();
    }

    /**
     * Picks a random index that is never the one just sent. If there is only
     * one message, it is always 0 (no choice); if the last index is no
     * longer valid (e.g. the list was emptied or shortened), the repeat
     * constraint is ignored.
     */
    private static int randomIndexAvoidingRepeat(int messageCount) {
        if (messageCount == 1) {
            return 0;
        }
        if (lastSentIndex < 0 || lastSentIndex >= messageCount) {
            return ThreadLocalRandom.current().nextInt(messageCount);
        }
        // Pick among the n-1 valid indexes and map to the space skipping the last index.
        int candidate = ThreadLocalRandom.current().nextInt(messageCount - 1);
        return mapRandomCandidate(candidate, lastSentIndex);
    }

    /**
     * Maps a random value in [0, messageCount - 2] to an index in the original list while skipping
     * the most recently sent position.
     */
    static int mapRandomCandidate(int candidate, int excludedIndex) {
        // Candidates at or above the excluded slot shift up by one. With excluded 1, candidates 0,
        // 1, 2 map to 0, 2, 3.
        return candidate >= excludedIndex ? candidate + 1 : candidate;
    }

    // -------- Public API for other components --------

    /** Remaining time until the next broadcast, in milliseconds (never negative). */
    public static long remainingMillis() {
        if (nextSendAt < 0L) {
            // Before the first tick has armed the countdown, the full configured interval is
            // reported.
            return AutoMessagesConfig.interval().toMillis();
        }
        // Stays at 0 while the deadline has passed and nothing has been sent, for example when the
        // list is empty.
        return Math.max(0L, nextSendAt - System.currentTimeMillis());
    }

    /**
     * Resets the countdown to start measuring from the current instant. It
     * does not change the sequential index nor a broadcast that was already
     * sent.
     */
    public static void resetCountdown() {
        scheduleNext();
    }

    /**
     * Defines the instant of the next broadcast. Called on the first tick,
     * after each broadcast and after a failed cycle. The current interval
     * comes from {@link AutoMessagesConfig}, which already parses it at load time.
     */
    private static void scheduleNext() {
        Duration interval;
        try {
            interval = AutoMessagesConfig.interval();
        } catch (RuntimeException e) {
            ModTools.LOGGER.error("[MODTOOLS] Invalid automatic message interval; using the default 5 minutes", e);
            interval = Duration.ofMinutes(5L);
        }
        // Uses wall-clock time, so changing the system clock moves the next broadcast.
        nextSendAt = System.currentTimeMillis() + interval.toMillis();
    }

    private static void send(MinecraftServer server, AutoMessage message) {
        // Converts seconds to ticks at 20 per second: 8 s gives 160 ticks.
        int durationTicks = AutoMessagesConfig.displaySeconds() * 20;
        AutoMessagesNetworking.broadcastDisplay(
                server,
                AutoMessagesConfig.prefix(),
                message.text(),
                durationTicks);
        playSound(server.getPlayerList());
    }

    /**
     * Plays the configured sound for all online players through
     * {@link ModToolsSounds}.
     */
    private static void playSound(PlayerList playerList) {
        ModToolsSounds.playToAll(playerList, AutoMessagesConfig.sound());
    }

}
