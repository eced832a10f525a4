/*
 * Drives periodic removal of dropped items from server tick events, using a wall-clock deadline in
 * epoch milliseconds. Server start resets the countdown state, clears tracked items and recovery
 * state, and starts the snapshot archive, and server stop tears the same pieces down. Each
 * post-tick first expires tagged mass-drop items and scans for mass-drop sources on their own tick
 * counters. It then broadcasts any warnings that are due and sweeps once the deadline passes.
 * Every sweep, whether scheduled or forced, ends with scheduleNext, which starts a fresh interval
 * and re-arms all warnings.
 */
package net.teldania.modtools.clearlag;

import java.time.Duration;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.teldania.modtools.ModTools;

/** Owns the countdown, warning checkpoints, and forced sweep completion. */
@EventBusSubscriber(modid = "modtools")
public final class ClearLagScheduler {
    /**
     * Counted in server ticks rather than milliseconds, so these periodic jobs slow down along
     * with the server, unlike the sweep deadline.
     */
    private static final long EXPIRED_CHECK_INTERVAL_TICKS = 20L;
    private static final long MASS_DROP_SCAN_INTERVAL_TICKS = 60L;

    /**
     * Lead time before the sweep at which a warning is broadcast, paired with the translation key
     * naming that lead time.
     */
    private record WarningCheckpoint(long millisBeforeSweep, String translationKey) {}

    /**
     * Must stay ordered from the longest lead to the shortest, because tick walks the list forward
     * with nextCheckpointIndex and stops at the first checkpoint that is not yet due.
     */
    private static final List<WarningCheckpoint> CHECKPOINTS =
            List.of(new WarningCheckpoint(Duration.ofMinutes(5).toMillis(), "message.modtools.duration.five_minutes"),
                    new WarningCheckpoint(Duration.ofMinutes(3).toMillis(), "message.modtools.duration.three_minutes"),
                    new WarningCheckpoint(Duration.ofMinutes(2).toMillis(), "message.modtools.duration.two_minutes"),
                    new WarningCheckpoint(Duration.ofMinutes(1).toMillis(), "message.modtools.duration.one_minute"),
                    new WarningCheckpoint(Duration.ofSeconds(10).toMillis(), "message.modtools.duration.ten_seconds"),
                    new WarningCheckpoint(Duration.ofSeconds(5).toMillis(), "message.modtools.duration.five_seconds"));
    /**
     * Negative means no sweep is scheduled yet, and the first tick then schedules one.
     */
    private static long nextSweepAt = -1L;
    /**
     * Index of the first checkpoint not yet announced in the current cycle.
     */
    private static int nextCheckpointIndex;
    private static long ticksSinceExpiredCheck;
    private static long ticksSinceMassDropScan;

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // Clearing the deadline makes the countdown start on the first tick rather than at server
        // start.
        nextSweepAt = -1L;
        nextCheckpointIndex = 0;
        ticksSinceExpiredCheck = 0L;
        ticksSinceMassDropScan = 0L;
        ClearLagService.clearTrackedItems();
        ClearLagRecoveryService.clear();
        ClearLagSnapshotArchive.start(event.getServer());
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        ClearLagService.clearTrackedItems();
        ClearLagRecoveryService.clear();
        ClearLagSnapshotArchive.stop();
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Rescheduling after a failure moves the deadline forward, so a sweep that throws is not
        // retried on every following tick.
        try {
            tick(event.getServer());
        } catch (RuntimeException exception) {
            ModTools.LOGGER.error("[MODTOOLS] Error in the ClearLag cycle", exception);
            scheduleNext();
        }
    }

    private static void tick(MinecraftServer server) {
        // The scheduling tick returns early, so the first warnings and sweep are checked one tick
        // later.
        if (nextSweepAt < 0L) {
            scheduleNext();
            return;
        }

        ticksSinceExpiredCheck++;
        if (ticksSinceExpiredCheck >= EXPIRED_CHECK_INTERVAL_TICKS) {
            ticksSinceExpiredCheck = 0L;
            ClearLagService.removeExpiredMassDropItems(server);
        }
        ticksSinceMassDropScan++;
        if (ticksSinceMassDropScan >= MASS_DROP_SCAN_INTERVAL_TICKS) {
            ticksSinceMassDropScan = 0L;
            try {
                MassDropDetector.scan(server);
            } catch (RuntimeException exception) {
                ModTools.LOGGER.error("[MODTOOLS] Error detecting mass item-drop sources", exception);
            }
        }

        long now = System.currentTimeMillis();
        // Every overdue checkpoint is sent in the same tick; with a 2-minute interval, the next
        // tick finds the 5-, 3- and 2-minute checkpoints all due and broadcasts all three at once.
        while (nextCheckpointIndex < CHECKPOINTS.size()) {
            WarningCheckpoint checkpoint = CHECKPOINTS.get(nextCheckpointIndex);
            // A checkpoint is due once now reaches deadline minus its lead; 10 seconds before the
            // sweep, the 5-second checkpoint is still 5000 ms away.
            if (now < nextSweepAt - checkpoint.millisBeforeSweep()) {
                break;
            }
            sendWarning(server, checkpoint.translationKey());
            nextCheckpointIndex++;
        }
        if (now < nextSweepAt) {
            return;
        }

        // false marks this as a scheduled sweep, not a forced one, in the recovery record.
        int removed = ClearLagService.sweep(server, false);
        sendResult(server, removed);
        scheduleNext();
    }

    /**
     * Sweeps immediately and restarts the countdown, so the next automatic sweep is a full
     * interval after this one.
     */
    public static void forceNow(MinecraftServer server) {
        int removed = ClearLagService.sweep(server, true);
        sendResult(server, removed);
        scheduleNext();
    }

    /**
     * Before the first tick it reports the configured interval; afterwards it is clamped to 0
     * while a sweep is overdue but has not run yet.
     */
    public static long remainingMillis() {
        if (nextSweepAt < 0L) {
            return ClearLagConfig.interval().toMillis();
        }
        return Math.max(0L, nextSweepAt - System.currentTimeMillis());
    }

    public static void resetCountdown() {
        scheduleNext();
    }

    /**
     * Falls back to 15 minutes when reading the configured interval throws. Resetting the
     * checkpoint index lets every warning fire again in the new cycle.
     */
    private static void scheduleNext() {
        Duration interval;
        try {
            interval = ClearLagConfig.interval();
        } catch (RuntimeException exception) {
            ModTools.LOGGER.error("[MODTOOLS] Invalid ClearLag interval; using the default 15 minutes", exception);
            interval = Duration.ofMinutes(15);
        }
        nextSweepAt = System.currentTimeMillis() + interval.toMillis();
        nextCheckpointIndex = 0;
    }

    /**
     * The cleanup word and the duration get the same red bold style and fill the two arguments of
     * the warning message.
     */
    private static void sendWarning(MinecraftServer server, String durationKey) {
        Component emphasis = Component.translatable("message.modtools.clearlag.cleanup_word")
                .withStyle(Style.EMPTY.withColor(ChatFormatting.RED).withBold(true));
        Component duration = Component.translatable(durationKey)
                .withStyle(Style.EMPTY.withColor(ChatFormatting.RED).withBold(true));
        ClearLagNotifier.broadcast(server,
                Component.translatable("notification.modtools.clearlag.warning", emphasis, duration));
    }

    /**
     * Only a count of exactly 1 uses the singular key; 0 and every larger count use the plural
     * one.
     */
    private static void sendResult(MinecraftServer server, int removed) {
        ClearLagNotifier.broadcast(server, Component.translatable(removed == 1
                ? "notification.modtools.clearlag.removed_single"
                : "notification.modtools.clearlag.removed_multiple", removed));
    }

    private ClearLagScheduler() {}
}
