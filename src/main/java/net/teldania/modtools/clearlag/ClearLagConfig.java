/*
 * Holds the ClearLag settings as one immutable State published through a volatile field, so
 * readers on any thread see a complete set of values without locking. Every change builds a new
 * State from the current one, checks it with validated, writes it to clearlag.toml through save,
 * and replaces the published state only after the write succeeds; a failed write keeps the old
 * values. Writers are synchronized, so two updates cannot both start from the same old State and
 * drop each other's change. On server start the file is loaded once, and reload is registered with
 * ReloadManager for later reloads.
 */
package net.teldania.modtools.clearlag;

import com.electronwill.nightconfig.core.Config;

import java.nio.file.Path;
import java.time.Duration;
import java.util.Optional;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.teldania.modtools.ModToolsPaths;
import net.teldania.modtools.config.ConfigIO;
import net.teldania.modtools.config.ReloadManager;
import net.teldania.modtools.network.NetworkValidation;
import net.teldania.modtools.util.DurationFormat;

@EventBusSubscriber(modid = "modtools")
public final class ClearLagConfig {
    private static final Path FILE = ModToolsPaths.configFile("clearlag.toml");
    /**
     * parseInterval treats this bound as exclusive: exactly five minutes is rejected, while six
     * minutes passes.
     */
    private static final Duration MIN_INTERVAL = Duration.ofMinutes(5);
    private static final int MIN_RECOVERY_STACKS = 1;
    private static final int MAX_RECOVERY_STACKS = 10_000;
    private static final int MIN_HISTORY_SNAPSHOTS = 1;
    private static final int MAX_HISTORY_SNAPSHOTS = 10_000;
    private static final int MIN_HISTORY_DISK_MB = 16;
    private static final int MAX_HISTORY_DISK_MB = 100_000;
    /**
     * These fallback values are used before the first successful load, for a file without an
     * interval key, and for any missing recovery key. The label and the Duration must agree, here
     * 15m and 15 minutes.
     */
    private static final State DEFAULT = new State(
        "15m", Duration.ofMinutes(15), "&7[&c&lCLEARLAG&7]", false, true, 540,
        true, 96, 256
    );
    /**
     * The whole object is replaced and never mutated. Getters read it without locking and may see
     * the next State as soon as a writer assigns it.
     */
    private static volatile State state = DEFAULT;

    private ClearLagConfig() {
    }

    public static String intervalLabel() {
        return state.intervalLabel();
    }

    public static Duration interval() {
        return state.interval();
    }

    public static String prefix() {
        return state.prefix();
    }

    public static boolean useActionBar() {
        return state.useActionBar();
    }

    public static boolean recoveryEnabled() {
        return state.recoveryEnabled();
    }

    public static int recoveryMaxStacks() {
        return state.recoveryMaxStacks();
    }

    public static boolean recoveryHistoryEnabled() {
        return state.recoveryHistoryEnabled();
    }

    public static int recoveryHistoryMaxSnapshots() {
        return state.recoveryHistoryMaxSnapshots();
    }

    public static int recoveryHistoryMaxDiskMb() {
        return state.recoveryHistoryMaxDiskMb();
    }

    /**
     * This setter and the two below let IllegalArgumentException from parseInterval or validated
     * propagate instead of returning false. Every other field is copied from the state read just
     * before.
     */
    public static synchronized boolean setIntervalLabel(String label) {
        State current = state;
        return publishIfSaved(new State(label, parseInterval(label), current.prefix(), current.useActionBar(), current.recoveryEnabled(), current.recoveryMaxStacks(),
            current.recoveryHistoryEnabled(), current.recoveryHistoryMaxSnapshots(), current.recoveryHistoryMaxDiskMb()));
    }

    public static synchronized boolean setPrefix(String newPrefix) {
        State current = state;
        return publishIfSaved(new State(current.intervalLabel(), current.interval(), newPrefix, current.useActionBar(), current.recoveryEnabled(), current.recoveryMaxStacks(),
            current.recoveryHistoryEnabled(), current.recoveryHistoryMaxSnapshots(), current.recoveryHistoryMaxDiskMb()));
    }

    public static synchronized boolean setUseActionBar(boolean value) {
        State current = state;
        return publishIfSaved(new State(current.intervalLabel(), current.interval(), current.prefix(), value, current.recoveryEnabled(), current.recoveryMaxStacks(),
            current.recoveryHistoryEnabled(), current.recoveryHistoryMaxSnapshots(), current.recoveryHistoryMaxDiskMb()));
    }

    /**
     * This overload uses the real config path, while the package-private overload takes the path
     * as a parameter.
     */
    public static synchronized boolean applySettings(String newIntervalLabel, String newPrefix, boolean newUseActionBar) {
        return applySettings(FILE, newIntervalLabel, newPrefix, newUseActionBar);
    }

    /**
     * Atomically persists and publishes the interval, prefix, and notification mode only.
     */
    static synchronized boolean applySettings(Path file, String newIntervalLabel, String newPrefix, boolean newUseActionBar) {
        // The recovery fields come from the current state, so this call never changes them. Any
        // RuntimeException from parsing, validation or saving becomes a false result, and the
        // state stays as it was.
        try {
            State candidate = validated(new State(newIntervalLabel, parseInterval(newIntervalLabel), newPrefix,
                newUseActionBar, state.recoveryEnabled(), state.recoveryMaxStacks(), state.recoveryHistoryEnabled(),
                state.recoveryHistoryMaxSnapshots(), state.recoveryHistoryMaxDiskMb()));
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

    /**
     * Loads the config atomically; any invalid candidate leaves the current state untouched.
     */
    static synchronized boolean reload(Path file) {
        // The loader maps the parsed file to a Candidate. A file without the interval key is
        // replaced as a whole with DEFAULT, even if it holds other keys. Otherwise interval,
        // prefix and use_action_bar fall back to the current values, while the recovery keys fall
        // back to DEFAULT.
        Optional<Candidate> loaded = ConfigIO.load(file, "clearlag.toml", config -> {
            if (!config.contains("interval")) return new Candidate(DEFAULT, true);
            State current = state;
            String label = config.getOrElse("interval", current.intervalLabel());
            // writeBack is true when any of the five recovery keys is missing, so a file lacking
            // them gains those keys with their default values.
            return new Candidate(validated(new State(label, parseInterval(label), config.getOrElse("prefix", current.prefix()),
                config.getOrElse("use_action_bar", current.useActionBar()), config.getOrElse("recovery_enabled", DEFAULT.recoveryEnabled()),
                config.getOrElse("recovery_max_stacks", DEFAULT.recoveryMaxStacks()),
                config.getOrElse("recovery_history_enabled", DEFAULT.recoveryHistoryEnabled()),
                config.getOrElse("recovery_history_max_snapshots", DEFAULT.recoveryHistoryMaxSnapshots()),
                config.getOrElse("recovery_history_max_disk_mb", DEFAULT.recoveryHistoryMaxDiskMb()))),
                !config.contains("recovery_enabled") || !config.contains("recovery_max_stacks")
                || !config.contains("recovery_history_enabled") || !config.contains("recovery_history_max_snapshots")
                || !config.contains("recovery_history_max_disk_mb"));
        });
        // An empty result means ConfigIO produced no candidate, and the current state is kept.
        if (loaded.isEmpty()) return false;
        Candidate candidate = loaded.get();
        // A file that needs completing must be saved first, and if that write fails the new values
        // are not published either. A complete file is published without being rewritten.
        if (candidate.writeBack() && !save(file, candidate.state())) return false;
        state = candidate.state();
        return true;
    }

    /**
     * Rejects oversized and out-of-range values before any persistent update.
     */
    private static Duration parseInterval(String label) {
        // The length check runs before DurationFormat.parse, so an over-long label is rejected
        // without being parsed.
        if (!NetworkValidation.hasLengthAtMost(label, NetworkValidation.MAX_DURATION_LABEL_LENGTH)) throw new IllegalArgumentException(NetworkValidation.LENGTH_EXCEEDED_MESSAGE);
        Duration parsed = DurationFormat.parse(label);
        if (parsed.compareTo(MIN_INTERVAL) <= 0) throw new IllegalArgumentException("The ClearLag interval must be greater than 5 minutes.");
        return parsed;
    }

    /**
     * This checks the prefix length and the three recovery limits against their inclusive ranges;
     * for example, recovery_max_stacks of 0 or 10001 fails, while 1 and 10000 pass. The interval
     * is checked separately by parseInterval. The method returns the same object so the call can
     * wrap a constructor.
     */
    private static State validated(State candidate) {
        if (!NetworkValidation.hasLengthAtMost(candidate.prefix(), NetworkValidation.MAX_PREFIX_LENGTH)) throw new IllegalArgumentException(NetworkValidation.LENGTH_EXCEEDED_MESSAGE);
        if (candidate.recoveryMaxStacks() < MIN_RECOVERY_STACKS || candidate.recoveryMaxStacks() > MAX_RECOVERY_STACKS) {
            throw new IllegalArgumentException("ClearLag recovery_max_stacks must be between 1 and 10000.");
        }
        if (candidate.recoveryHistoryMaxSnapshots() < MIN_HISTORY_SNAPSHOTS
            || candidate.recoveryHistoryMaxSnapshots() > MAX_HISTORY_SNAPSHOTS) {
            throw new IllegalArgumentException("ClearLag recovery_history_max_snapshots must be between 1 and 10000.");
        }
        if (candidate.recoveryHistoryMaxDiskMb() < MIN_HISTORY_DISK_MB
            || candidate.recoveryHistoryMaxDiskMb() > MAX_HISTORY_DISK_MB) {
            throw new IllegalArgumentException("ClearLag recovery_history_max_disk_mb must be between 16 and 100000.");
        }
        return candidate;
    }

    /**
     * The single-field setters share this method. They hold the class lock, which keeps the read,
     * build and publish sequence atomic.
     */
    private static boolean publishIfSaved(State candidate) {
        candidate = validated(candidate);
        if (!save(FILE, candidate)) return false;
        state = candidate;
        return true;
    }

    private static boolean save(Path file, State value) {
        // write sets all eight keys from the State, not only the one that changed.
        return ConfigIO.save(file, "clearlag.toml", config -> write(config, value));
    }

    private static void write(Config config, State value) {
        config.set("interval", value.intervalLabel());
        config.set("prefix", value.prefix());
        config.set("use_action_bar", value.useActionBar());
        config.set("recovery_enabled", value.recoveryEnabled());
        config.set("recovery_max_stacks", value.recoveryMaxStacks());
        config.set("recovery_history_enabled", value.recoveryHistoryEnabled());
        config.set("recovery_history_max_snapshots", value.recoveryHistoryMaxSnapshots());
        config.set("recovery_history_max_disk_mb", value.recoveryHistoryMaxDiskMb());
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // The result is ignored, so if the load fails the server keeps running with DEFAULT or the
        // earlier values.
        reload();
        ReloadManager.register(ClearLagConfig.class, ClearLagConfig::reload);
    }

    /**
     * The label is kept next to its parsed Duration so the original text can be written back and
     * shown unchanged.
     */
    private record State(String intervalLabel, Duration interval, String prefix, boolean useActionBar,
                         boolean recoveryEnabled, int recoveryMaxStacks,
                         boolean recoveryHistoryEnabled, int recoveryHistoryMaxSnapshots,
                         int recoveryHistoryMaxDiskMb) {
    }

    /**
     * writeBack marks a loaded state that must be saved before it is published.
     */
    private record Candidate(State state, boolean writeBack) {
    }
}
