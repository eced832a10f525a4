/*
 * Reads and writes TOML configuration files through NightConfig, turning I/O and runtime failures
 * into a logged empty or false result rather than an exception. Saving writes to a temporary file
 * beside the target and then swaps it in. It tries an atomic move first, then a plain move, then a
 * bounded series of in-place copies. Callers supply a reader function or a writer consumer that
 * works on the open FileConfig.
 */
package net.teldania.modtools.config;

import com.electronwill.nightconfig.core.file.FileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import net.teldania.modtools.ModTools;

public final class ConfigIO {

    private static final int COPY_RETRY_COUNT = 3;
    private static final long COPY_RETRY_DELAY_MILLIS = 100L;

    private ConfigIO() {
    }

    /**
     * Returns empty when loading fails or when the reader returns null, so callers can keep their
     * current values.
     */
    public static <T> Optional<T> load(Path file, String name, Function<FileConfig, T> reader) {
        try {
            Path target = file.toAbsolutePath();
            Files.createDirectories(target.getParent());
            try (FileConfig config = FileConfig.builder(target, TomlFormat.instance()).sync().build()) {
                config.load();
                return Optional.ofNullable(reader.apply(config));
            }
        } catch (IOException | RuntimeException e) {
            ModTools.LOGGER.error("[MODTOOLS] Could not load {}; keeping the previous configuration", name, e);
            return Optional.empty();
        }
    }

    public static boolean save(Path file, String name, Consumer<FileConfig> writer) {
        Path temporary = null;
        try {
            Path target = file.toAbsolutePath();
            Path parent = target.getParent();
            Files.createDirectories(parent);
            // The temporary file sits in the target's own directory so the later move stays on one
            // file system; for modtools.toml it is named like modtools.toml.123.tmp.
            temporary = Files.createTempFile(parent, target.getFileName() + ".", ".tmp");
            try (FileConfig config = FileConfig.builder(temporary, TomlFormat.instance()).sync().build()) {
                writer.accept(config);
                config.save();
            }
            replaceTemporaryFile(temporary, target, name);
            return true;
        } catch (IOException | RuntimeException e) {
            ModTools.LOGGER.error("[MODTOOLS] Could not save {}", name, e);
            return false;
        } finally {
            // After a successful move the temporary file is gone and this does nothing; after the
            // copy fallback or a failure it removes the leftover file.
            if (temporary != null) {
                try {
                    Files.deleteIfExists(temporary);
                } catch (IOException e) {
                    ModTools.LOGGER.warn("[MODTOOLS] Could not delete the temporary file for {}", name, e);
                }
            }
        }
    }

    private static void replaceTemporaryFile(Path temporary, Path target, String name) throws IOException {
        try {
            Files.move(temporary, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
            return;
        } catch (AtomicMoveNotSupportedException ignored) {
            // The target file system cannot replace the file atomically.
        } catch (IOException atomicMoveFailure) {
            // Any other atomic-move failure gets one plain replacing move. If that also fails, its
            // error is attached to the first one and control falls through to the copy loop, just
            // as it does directly when atomic moves are unsupported.
            try {
                Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING);
                return;
            } catch (IOException regularMoveFailure) {
                atomicMoveFailure.addSuppressed(regularMoveFailure);
            }
        }

        // Windows can block renaming over a file that is in use. Copying into the existing
        // target is a bounded final fallback.
        IOException copyFailure = null;
        // With three attempts the loop waits at most twice, 100 ms each, and only the last copy
        // error is rethrown. copyFailure is always set when the loop ends without returning.
        for (int attempt = 0; attempt < COPY_RETRY_COUNT; attempt++) {
            try {
                copyOverExistingFile(temporary, target);
                ModTools.LOGGER.warn("[MODTOOLS] {} was saved without atomic replacement because Windows blocked the file rename", name);
                return;
            } catch (IOException e) {
                copyFailure = e;
                if (attempt + 1 < COPY_RETRY_COUNT) {
                    waitBeforeCopyRetry();
                }
            }
        }
        throw copyFailure;
    }

    /**
     * Truncates and rewrites the existing target instead of replacing it, so it works even when a
     * rename over that file is blocked.
     */
    private static void copyOverExistingFile(Path source, Path target) throws IOException {
        try (InputStream input = Files.newInputStream(source);
             OutputStream output = Files.newOutputStream(target, StandardOpenOption.CREATE,
                     StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE)) {
            input.transferTo(output);
        }
    }

    private static void waitBeforeCopyRetry() throws IOException {
        try {
            Thread.sleep(COPY_RETRY_DELAY_MILLIS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and turns the interruption into an IOException, which
            // save logs and reports as false.
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while retrying the configuration save", e);
        }
    }
}
