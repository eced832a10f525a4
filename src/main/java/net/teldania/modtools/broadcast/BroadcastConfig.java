/*
 * Holds the server's broadcast settings (prefix text, sound id, and action bar and title durations
 * in whole seconds) as one immutable State behind a volatile field, so getters read a consistent
 * snapshot without locking. Every change builds a complete new State, checks it in validated,
 * writes it to broadcast.toml, and only then swaps it in, so memory never holds values that the
 * file failed to store. Writers are synchronized so concurrent edits cannot overwrite each other's
 * fields. At server start the file is loaded, and reload is registered with ReloadManager for
 * later reloads.
 */
package net.teldania.modtools.broadcast;

import com.electronwill.nightconfig.core.Config;

import java.nio.file.Path;
import java.util.Optional;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.teldania.modtools.ModToolsPaths;
import net.teldania.modtools.config.ConfigIO;
import net.teldania.modtools.config.ReloadManager;
import net.teldania.modtools.network.NetworkValidation;
import net.teldania.modtools.util.DurationFormat;

/** Broadcast prefix, sound, and display durations. */
@EventBusSubscriber(modid = "modtools")
public final class BroadcastConfig {
    private static final Path FILE = ModToolsPaths.configFile("broadcast.toml");
    /**
     * Used when the file has no "prefix" key; the two durations are 6 seconds for the action bar
     * and 4 for the title.
     */
    private static final State DEFAULT = new State("&7[&c&lMODTOOLS&7]",
            "minecraft:entity.experience_orb.pickup", 6, 4);
    /**
     * Volatile so that a State published by a synchronized writer is seen by reader threads that
     * take no lock.
     */
    private static volatile State state = DEFAULT;

    public static String prefix() {
        return state.prefix();
    }

    public static String sound() {
        return state.sound();
    }

    public static int actionBarSeconds() {
        return state.actionBarSeconds();
    }

    /**
     * Appends "s" to the whole seconds, so the default 6 becomes "6s".
     */
    public static String actionBarSecondsLabel() {
        return actionBarSeconds() + "s";
    }

    public static int titleSeconds() {
        return state.titleSeconds();
    }

    public static String titleSecondsLabel() {
        return titleSeconds() + "s";
    }

    public static synchronized boolean setPrefix(String newPrefix) {
        // Reads the snapshot inside the lock, so the three values copied into the new State cannot
        // be stale relative to another setter.
        State current = state;
        return publishIfSaved(new State(newPrefix, current.sound(),
                current.actionBarSeconds(), current.titleSeconds()));
    }

    public static synchronized boolean setSound(String soundId) {
        State current = state;
        return publishIfSaved(new State(current.prefix(), soundId,
                current.actionBarSeconds(), current.titleSeconds()));
    }

    /**
     * The label is parsed with the simple-seconds cap and then validated; any exception from
     * either reaches the caller, because only applySettings catches them.
     */
    public static synchronized boolean setActionBarSeconds(String label) {
        State current = state;
        return publishIfSaved(new State(current.prefix(), current.sound(),
                DurationFormat.parseSeconds(label, DurationFormat.MAX_SIMPLE_SECONDS),
                current.titleSeconds()));
    }

    public static synchronized boolean setTitleSeconds(String label) {
        State current = state;
        return publishIfSaved(new State(current.prefix(), current.sound(),
                current.actionBarSeconds(),
                DurationFormat.parseSeconds(label, DurationFormat.MAX_SIMPLE_SECONDS)));
    }

    public static synchronized boolean applySettings(String newPrefix, String newSound,
            String actionBarSecondsText, String titleSecondsText) {
        return applySettings(FILE, newPrefix, newSound, actionBarSecondsText, titleSecondsText);
    }

    static synchronized boolean applySettings(Path file, String newPrefix, String newSound,
            String actionBarSecondsText, String titleSecondsText) {
        // Any RuntimeException, whether from parsing a duration, from validation or from saving,
        // yields false and leaves the current state untouched.
        try {
            State candidate = validated(new State(newPrefix, newSound,
                    DurationFormat.parseSeconds(actionBarSecondsText,
                            DurationFormat.MAX_SIMPLE_SECONDS),
                    DurationFormat.parseSeconds(titleSecondsText,
                            DurationFormat.MAX_SIMPLE_SECONDS)));
            if (!save(file, candidate)) return false;
            state = candidate;
            return true;
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    public static boolean reload() {
        return reload(FILE);
    }

    static synchronized boolean reload(Path file) {
        Optional<Candidate> loaded = ConfigIO.load(file, "broadcast.toml", config -> {
            // A file without "prefix" is treated as new: the defaults are used and flagged for
            // seeding so that they get written back.
            if (!config.contains("prefix")) return new Candidate(DEFAULT, true);
            // Other missing keys fall back to the values currently in memory, not to DEFAULT, so a
            // partial file keeps the live settings for what it omits.
            State current = state;
            return new Candidate(validated(new State(
                    config.getOrElse("prefix", current.prefix()),
                    config.getOrElse("sound", current.sound()),
                    config.getOrElse("actionbar_seconds", current.actionBarSeconds()),
                    config.getOrElse("title_seconds", current.titleSeconds()))), false);
        });
        // An empty load result leaves the current state in place and reports failure.
        if (loaded.isEmpty()) return false;
        Candidate candidate = loaded.get();
        // Only seeded defaults are written back; a loaded file is adopted without rewriting, and a
        // failed seed write keeps the old state.
        if (candidate.seed() && !save(file, candidate.state())) return false;
        state = candidate.state();
        return true;
    }

    /**
     * Rejects text longer than the NetworkValidation limits and durations outside
     * 1..MAX_SIMPLE_SECONDS by throwing IllegalArgumentException; for example, an action bar
     * duration of 0 throws, while 1 passes.
     */
    private static State validated(State candidate) {
        if (!NetworkValidation.hasLengthAtMost(candidate.prefix(), NetworkValidation.MAX_PREFIX_LENGTH)
                || !NetworkValidation.hasLengthAtMost(candidate.sound(), NetworkValidation.MAX_SOUND_ID_LENGTH)) {
            throw new IllegalArgumentException(NetworkValidation.LENGTH_EXCEEDED_MESSAGE);
        }
        if (candidate.actionBarSeconds() < 1
                || candidate.actionBarSeconds() > DurationFormat.MAX_SIMPLE_SECONDS) {
            throw new IllegalArgumentException("Action bar duration is outside the allowed range.");
        }
        if (candidate.titleSeconds() < 1
                || candidate.titleSeconds() > DurationFormat.MAX_SIMPLE_SECONDS) {
            throw new IllegalArgumentException("Title duration is outside the allowed range.");
        }
        return candidate;
    }

    /**
     * Shared by the single-field setters and always writes to FILE; the state changes only after
     * the save reports success.
     */
    private static boolean publishIfSaved(State candidate) {
        candidate = validated(candidate);
        if (!save(FILE, candidate)) return false;
        state = candidate;
        return true;
    }

    private static boolean save(Path file, State value) {
        return ConfigIO.save(file, "broadcast.toml", config -> write(config, value));
    }

    private static void write(Config config, State value) {
        config.set("prefix", value.prefix());
        config.set("sound", value.sound());
        config.set("actionbar_seconds", value.actionBarSeconds());
        config.set("title_seconds", value.titleSeconds());
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // Reloads before registering, so the settings are read once at startup and then again on
        // each managed reload.
        reload();
        ReloadManager.register(BroadcastConfig.class, BroadcastConfig::reload);
    }

    private record State(String prefix, String sound, int actionBarSeconds, int titleSeconds) {}
    /**
     * seed is true only when defaults were substituted for a file that lacks "prefix".
     */
    private record Candidate(State state, boolean seed) {}
    private BroadcastConfig() {}
}
