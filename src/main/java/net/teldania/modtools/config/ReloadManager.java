/*
 * Keeps one reload callback per owner class and runs them all in registration order, counting
 * those that return true.
 */
package net.teldania.modtools.config;

import java.util.LinkedHashMap;
import java.util.Map;

import net.teldania.modtools.ModTools;

public final class ReloadManager {

    public interface Reloadable {
        boolean reload();
    }

    public record ReloadResult(int successes, int total) {
        public boolean complete() {
            return successes == total;
        }
    }

    private static final Map<Class<?>, Reloadable> RELOADABLES = new LinkedHashMap<>();

    private ReloadManager() {
    }

    public static synchronized void register(Class<?> owner, Reloadable reloadable) {
        // putIfAbsent keeps the first callback registered for an owner; later registrations for
        // the same class are ignored.
        RELOADABLES.putIfAbsent(owner, reloadable);
    }

    public static synchronized ReloadResult reloadAll() {
        int successes = 0;
        for (Reloadable reloadable : RELOADABLES.values()) {
            try {
                if (reloadable.reload()) {
                    successes++;
                }
            } catch (RuntimeException e) {
                ModTools.LOGGER.error("[MODTOOLS] Failed to reload a configuration", e);
            }
        }
        return new ReloadResult(successes, RELOADABLES.size());
    }
}
