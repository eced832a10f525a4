package net.teldania.modtools.data;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

class DatabaseTaskExecutorTest {
    @Test
    void aTaskStillQueuedWhenTheShutdownTimesOutFailsItsFuture() {
        DatabaseTaskExecutor executor = new DatabaseTaskExecutor(4, "test SQLite");
        CountDownLatch never = new CountDownLatch(1);
        executor.submit(() -> {
            never.await();
            return null;
        });
        CompletableFuture<String> queued = executor.submit(() -> "ran");
        assertTrue(executor.shutdownAndAwait(Duration.ofMillis(100)));
        assertTrue(queued.isCompletedExceptionally());
    }
}
