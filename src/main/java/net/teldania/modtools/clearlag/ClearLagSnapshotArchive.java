/*
 * Runs recovery-snapshot disk work on one daemon worker thread with a queue of 16 waiting tasks.
 * start builds the store and executor once, and stop shuts the executor down and waits up to 10
 * seconds for queued work. archive, history and load all go through submit, which turns each task
 * into a CompletableFuture. A full queue, or a missing or stopped executor, therefore yields a
 * failed future instead of a thrown exception. LOCK guards every swap of the executor and store.
 */
package net.teldania.modtools.clearlag;

import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.teldania.modtools.ModTools;
import net.teldania.modtools.ModToolsPaths;

/**
 * Owns the single disk writer for recovery snapshots.
 *
 * <p>
 * Stacks are copied on the calling thread before they are handed to the writer thread.
 */
public final class ClearLagSnapshotArchive {
    /**
     * One task can run while 16 wait; the next submission is rejected by the abort policy.
     */
    private static final int QUEUE_CAPACITY = 16;
    private static final Duration SHUTDOWN_TIMEOUT = Duration.ofSeconds(10);
    private static final Object LOCK = new Object();

    private static SnapshotArchiveStore store;
    private static ThreadPoolExecutor executor;

    /**
     * A second call while the executor exists returns early and keeps the existing store.
     */
    public static void start(MinecraftServer server) {
        synchronized (LOCK) {
            if (executor != null) {
                return;
            }
            Path directory = ModToolsPaths.snapshots(server);
            store = new SnapshotArchiveStore(directory, server.registryAccess());
            executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                    new ArrayBlockingQueue<>(QUEUE_CAPACITY),
                    runnable -> {
                        Thread thread = new Thread(runnable, "MODTOOLS ClearLag snapshots");
                        thread.setDaemon(true);
                        return thread;
                    },
                    new ThreadPoolExecutor.AbortPolicy());
            // Starts the worker thread now rather than on the first submission.
            executor.prestartCoreThread();
            ModTools.LOGGER.info("[MODTOOLS] ClearLag snapshot archive configured at {}", directory);
        }
    }

    public static void archive(List<ItemStack> stacks, int itemCount, int omittedStacks, long createdAtMillis,
            boolean forced) {
        // When history is disabled or there is nothing to save, no task is queued.
        if (!ClearLagConfig.recoveryHistoryEnabled() || stacks.isEmpty()) {
            return;
        }
        List<ItemStack> copies = stacks.stream().map(ItemStack::copy).toList();
        submit(() -> {
            // Limits are read on the worker thread when the write runs, and megabytes become
            // bytes: 50 gives 52,428,800.
            long maxBytes = ClearLagConfig.recoveryHistoryMaxDiskMb() * 1024L * 1024L;
            ClearLagSnapshotMetadata metadata = requireStore().write(copies, itemCount, omittedStacks,
                    createdAtMillis, forced, ClearLagConfig.recoveryHistoryMaxSnapshots(), maxBytes);
            ModTools.LOGGER.info("[MODTOOLS] Persisted ClearLag snapshot {}: {} stacks, {} items, forced={}",
                    metadata.id(), metadata.stackCount(), metadata.itemCount(), metadata.forced());
            return metadata;
        }).exceptionally(error -> {
            ModTools.LOGGER.error("[MODTOOLS] Could not persist the ClearLag recovery snapshot", error);
            return null;
        });
    }

    public static CompletableFuture<List<ClearLagSnapshotMetadata>> history() {
        // When history is disabled, the result is an empty list without touching the executor.
        if (!ClearLagConfig.recoveryHistoryEnabled()) {
            return CompletableFuture.completedFuture(List.of());
        }
        return submit(() -> requireStore().history());
    }

    static CompletableFuture<SnapshotArchiveStore.LoadedSnapshot> load(String id) {
        // Unlike history, load does not check whether history is enabled.
        return submit(() -> requireStore().load(id));
    }

    public static void stop() {
        ThreadPoolExecutor current;
        // The executor field is cleared first so new submissions fail at once while queued tasks
        // keep draining.
        synchronized (LOCK) {
            current = executor;
            executor = null;
        }
        if (current == null) {
            store = null;
            return;
        }
        current.shutdown();
        try {
            if (!current.awaitTermination(SHUTDOWN_TIMEOUT.toMillis(), TimeUnit.MILLISECONDS)) {
                ModTools.LOGGER.error("[MODTOOLS] ClearLag snapshot I/O did not finish before shutdown timeout");
                // Tasks still running after the timeout are interrupted.
                current.shutdownNow();
            }
        } catch (InterruptedException exception) {
            current.shutdownNow();
            // Restores the interrupt flag that awaitTermination cleared.
            Thread.currentThread().interrupt();
        } finally {
            synchronized (LOCK) {
                // The store is cleared last so tasks that run before termination can still reach
                // it.
                store = null;
            }
        }
    }

    private static <T> CompletableFuture<T> submit(Callable<T> task) {
        ThreadPoolExecutor current;
        synchronized (LOCK) {
            // The executor is read under the lock but used outside it, so it may shut down in
            // between; the catch below covers that.
            current = executor;
        }
        if (current == null) {
            return CompletableFuture.failedFuture(new IllegalStateException("ClearLag snapshot archive is unavailable"));
        }
        CompletableFuture<T> future = new CompletableFuture<>();
        try {
            current.execute(() -> {
                try {
                    // Catching Throwable routes errors as well as exceptions into the future
                    // instead of losing them on the worker thread.
                    future.complete(task.call());
                } catch (Throwable error) {
                    future.completeExceptionally(error);
                }
            });
        } catch (RejectedExecutionException exception) {
            future.completeExceptionally(exception);
        }
        return future;
    }

    /**
     * Its IllegalStateException is caught by submit's task wrapper and becomes a failed future.
     */
    private static SnapshotArchiveStore requireStore() {
        SnapshotArchiveStore current = store;
        if (current == null) {
            throw new IllegalStateException("ClearLag snapshot archive is unavailable");
        }
        return current;
    }

    private ClearLagSnapshotArchive() {}
}
