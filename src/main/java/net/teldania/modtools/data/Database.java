package net.teldania.modtools.data;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.teldania.modtools.ModTools;
import net.teldania.modtools.ModToolsPaths;
import net.teldania.modtools.moderation.ActiveSanctionCache;
import net.teldania.modtools.moderation.PlayerSeenRepository;
import net.teldania.modtools.moderation.SanctionRepository;

@EventBusSubscriber(modid = "modtools")
public final class Database {

    private static final int QUEUE_CAPACITY = 1024;
    private static final Duration SHUTDOWN_TIMEOUT = Duration.ofSeconds(10);
    private static final Object LIFECYCLE_LOCK = new Object();

    /**
     * Volatile so that reads made outside LIFECYCLE_LOCK, such as in connection() and stop, see
     * the latest value.
     */
    private static volatile Connection connection;
    private static volatile DatabaseTaskExecutor executor;

    private Database() {
    }

    /**
     * Only the executor's worker thread may call this, which serializes all use of the connection;
     * an absent or closed connection is reported as SQLException.
     */
    public static Connection connection() throws SQLException {
        DatabaseTaskExecutor current = executor;
        if (current == null || !current.isWorkerThread()) {
            throw new SQLException("SQLite solo puede utilizarse desde su ejecutor dedicado.");
        }
        if (connection == null || connection.isClosed()) {
            throw new SQLException("The MODTOOLS database is unavailable.");
        }
        return connection;
    }

    public static <T> CompletableFuture<T> submit(Callable<T> task) {
        DatabaseTaskExecutor current;
        // The executor is read under the lock but submitted to outside it. A late submit during
        // stop is either queued ahead of the close task or rejected by the executor's accepting
        // flag.
        synchronized (LIFECYCLE_LOCK) {
            current = executor;
            if (current == null) {
                return CompletableFuture.failedFuture(
                        new IllegalStateException("The MODTOOLS database is not available."));
            }
        }
        return current.submit(task);
    }

    public static Throwable rootCause(Throwable error) {
        Throwable cause = error;
        // Unwraps nested future wrappers. A CompletionException around an ExecutionException
        // around an SQLException yields the SQLException, and a wrapper with no cause is returned
        // as is.
        while ((cause instanceof CompletionException || cause instanceof ExecutionException)
                && cause.getCause() != null) {
            cause = cause.getCause();
        }
        return cause;
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        start(ModToolsPaths.database(event.getServer()));
    }

    static void start(Path dbPath) {
        DatabaseTaskExecutor created = new DatabaseTaskExecutor(QUEUE_CAPACITY, "MODTOOLS SQLite");
        // The executor is published before the open task runs, because code on the worker can only
        // obtain the connection through connection(), which requires executor to be set.
        synchronized (LIFECYCLE_LOCK) {
            if (executor != null) {
                throw new IllegalStateException("The SQLite executor was already initialized.");
            }
            executor = created;
        }
        try {
            created.submit(() -> {
                open(dbPath);
                return null;
            }).join();
        } catch (CompletionException e) {
            // On a failed open the executor is unpublished and stopped, and the unwrapped cause
            // aborts server start.
            synchronized (LIFECYCLE_LOCK) {
                executor = null;
            }
            created.shutdownAndAwait(SHUTDOWN_TIMEOUT);
            Throwable cause = rootCause(e);
            ModTools.LOGGER.error("[MODTOOLS] Could not open the SQLite database at {}", dbPath, cause);
            throw new IllegalStateException("MODTOOLS requires an operational SQLite database.", cause);
        }
    }

    private static void open(Path dbPath) throws IOException, SQLException, ClassNotFoundException {
        Connection openedConnection = null;
        try {
            Driver sqliteDriver = loadSqliteDriver();
            Files.createDirectories(dbPath.getParent());
            openedConnection = DriverManager.getConnection("jdbc:sqlite:" + dbPath);
            connection = openedConnection;

            try (Statement stmt = connection.createStatement()) {
                stmt.execute("PRAGMA journal_mode=WAL");
                stmt.execute("PRAGMA synchronous=NORMAL");
                stmt.execute("PRAGMA busy_timeout=5000");
            }

            SanctionRepository.resetSchema();
            PlayerSeenRepository.resetSchema();
            SanctionRepository.initializeSchema();
            PlayerSeenRepository.initializeSchema();
            ActiveSanctionCache.initialize(SanctionRepository.allEffectiveSanctions(System.currentTimeMillis()));
            // getModule().getName() is null for an unnamed module, which is logged as classpath.
            String moduleName = sqliteDriver.getClass().getModule().getName();
            ModTools.LOGGER.info("[MODTOOLS] SQLite database opened at {} with driver {} ({})",
                    dbPath,
                    connection.getMetaData().getDriverVersion(),
                    moduleName == null ? "classpath" : moduleName);
        } catch (IOException | SQLException | ClassNotFoundException e) {
            // Any failure undoes the partial state: the cache is cleared, the field is reset and
            // the half-opened connection is closed, with any close error kept as suppressed.
            ActiveSanctionCache.clear();
            connection = null;
            if (openedConnection != null) {
                try {
                    openedConnection.close();
                } catch (SQLException closeError) {
                    e.addSuppressed(closeError);
                }
            }
            throw e;
        }
    }

    private static Driver loadSqliteDriver() throws ClassNotFoundException, SQLException {
        Class.forName("org.sqlite.JDBC");
        return DriverManager.getDriver("jdbc:sqlite:");
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        stop();
    }

    static void stop() {
        DatabaseTaskExecutor current;
        synchronized (LIFECYCLE_LOCK) {
            current = executor;
            if (current == null) {
                return;
            }
        }

        // submitFinal both queues the close task and stops the executor from taking new work, so
        // the close runs after everything already queued.
        CompletableFuture<Void> closeFuture = current.submitFinal(() -> {
            closeConnection();
            return null;
        });
        try {
            closeFuture.get(SHUTDOWN_TIMEOUT.toMillis(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            ModTools.LOGGER.error("[MODTOOLS] SQLite database shutdown was interrupted", e);
        } catch (ExecutionException | TimeoutException e) {
            ModTools.LOGGER.error("[MODTOOLS] Error closing the SQLite database", rootCause(e));
        } finally {
            // The executor is shut down whatever happened above. If the worker ended but the close
            // task never cleared connection, the connection is closed here from the calling
            // thread.
            boolean terminated = current.shutdownAndAwait(SHUTDOWN_TIMEOUT);
            if (!terminated) {
                ModTools.LOGGER.error("[MODTOOLS] The SQLite executor did not terminate within the timeout");
            } else if (connection != null) {
                try {
                    closeConnection();
                } catch (SQLException e) {
                    ModTools.LOGGER.error("[MODTOOLS] Error closing the remaining SQLite connection", e);
                }
            }
            synchronized (LIFECYCLE_LOCK) {
                // Clears the field only if it still holds this executor, so a newer one published
                // by another start is kept.
                if (executor == current) {
                    executor = null;
                }
            }
            ActiveSanctionCache.clear();
        }
    }

    private static void closeConnection() throws SQLException {
        Connection current = connection;
        connection = null;
        if (current != null) {
            current.close();
        }
    }
}
