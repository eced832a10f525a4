/*
 * Wraps a one-thread ThreadPoolExecutor with a bounded queue so that database tasks run one at a
 * time on a single known thread, each returning its result through a CompletableFuture. Once
 * submitFinal has been called, submit returns a failed future, so the final task is the last one
 * accepted. shutdownAndAwait stops the pool and fails any task still left in the queue.
 */
package net.teldania.modtools.data;

import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

final class DatabaseTaskExecutor {

    private final ThreadPoolExecutor executor;
    /**
     * Set by the thread factory when the worker is created; isWorkerThread compares against it to
     * decide who may run a task.
     */
    private final AtomicReference<Thread> workerThread = new AtomicReference<>();
    /**
     * Only read and written inside the synchronized submit methods.
     */
    private boolean accepting = true;

    DatabaseTaskExecutor(int queueCapacity, String threadName) {
        if (queueCapacity < 1) {
            throw new IllegalArgumentException("Queue capacity must be positive.");
        }
        executor = new ThreadPoolExecutor(
                1,
                1,
                0,
                TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<>(queueCapacity),
                runnable -> {
                    Thread thread = new Thread(runnable, threadName);
                    workerThread.set(thread);
                    return thread;
                },
                new ThreadPoolExecutor.AbortPolicy()
        );
        // Starting the worker at once lets submitFinal place its task straight on the queue, where
        // the running worker picks it up.
        executor.prestartCoreThread();
    }

    synchronized <T> CompletableFuture<T> submit(Callable<T> task) {
        if (!accepting) {
            return CompletableFuture.failedFuture(
                    new RejectedExecutionException("The SQLite executor is not accepting any more operations."));
        }
        return enqueue(task, false);
    }

    synchronized <T> CompletableFuture<T> submitFinal(Callable<T> task) {
        if (!accepting) {
            return CompletableFuture.failedFuture(
                    new RejectedExecutionException("The SQLite executor is already shutting down."));
        }
        // Closing intake here makes the final task the last one queued, so it runs after every
        // earlier accepted task.
        accepting = false;
        return enqueue(task, true);
    }

    boolean isWorkerThread() {
        return Thread.currentThread() == workerThread.get();
    }

    boolean shutdownAndAwait(Duration timeout) {
        executor.shutdown();
        try {
            if (executor.awaitTermination(timeout.toMillis(), TimeUnit.MILLISECONDS)) {
                return true;
            }
            // Interrupts the worker; queued tasks are handed back unrun, and running each here only
            // fails its future, so no caller waits on it forever.
            executor.shutdownNow().forEach(Runnable::run);
            return executor.awaitTermination(timeout.toMillis(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            executor.shutdownNow().forEach(Runnable::run);
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * Ordinary submits use execute, which rejects once all queue slots (1024 for the database) are
     * taken and fails the future. The final task instead blocks on put until a slot frees, so the
     * shutdown task is not dropped when the queue is full.
     */
    private <T> CompletableFuture<T> enqueue(Callable<T> task, boolean waitForCapacity) {
        CompletableFuture<T> future = new CompletableFuture<>();
        Runnable command = () -> {
            try {
                // Only the worker runs tasks; a task handed back by shutdownNow fails instead.
                if (!isWorkerThread()) {
                    throw new RejectedExecutionException("The SQLite executor shut down before this operation ran.");
                }
                future.complete(task.call());
            } catch (Exception e) {
                future.completeExceptionally(e);
            }
        };

        try {
            if (waitForCapacity) {
                executor.getQueue().put(command);
            } else {
                executor.execute(command);
            }
        } catch (InterruptedException e) {
            // An interrupted wait restores the flag and fails the future with the
            // InterruptedException.
            Thread.currentThread().interrupt();
            future.completeExceptionally(e);
        } catch (RejectedExecutionException e) {
            future.completeExceptionally(e);
        }
        return future;
    }
}
