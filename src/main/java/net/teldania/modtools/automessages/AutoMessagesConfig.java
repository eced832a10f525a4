/*
 * Holds the auto-message settings (message list, prefix, interval label with its parsed duration,
 * sound id, display seconds and order) as one immutable State, published through a volatile field
 * so readers such as the scheduler get a consistent snapshot without locking. Every mutator is
 * synchronized: it builds a new State from the current one, validates it, writes it through
 * ConfigIO, and swaps the reference only after the write succeeds, so a failed write leaves memory
 * unchanged. At server start, reload reads the file and registers itself with ReloadManager for
 * later reloads. A file without a prefix key is replaced by the defaults, which are written back.
 */
package net.teldania.modtools.automessages;

import com.electronwill.nightconfig.core.Config;

import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.teldania.modtools.ModTools;
import net.teldania.modtools.ModToolsPaths;
import net.teldania.modtools.config.ConfigIO;
import net.teldania.modtools.config.ReloadManager;
import net.teldania.modtools.network.NetworkValidation;
import net.teldania.modtools.util.DurationFormat;

/**
 * Persistent configuration of the ModTools auto-messages, always kept
 * in memory, including the configured interval already parsed.
 *
 * Stored in config/modtools/auto_messages.toml and loaded at server start;
 * changes are saved immediately.
 */
@EventBusSubscriber(modid = ModTools.MODID)
public final class AutoMessagesConfig {

    /**
     * Resolved once when the class loads, under the ModTools config directory.
     */
    private static final Path FILE = ModToolsPaths.configFile("auto_messages.toml");
    private static final String DEFAULT_PREFIX = "&7[&c&lMODTOOLS&7]";
    /**
     * On reload, a stored prefix equal to this string is swapped for DEFAULT_PREFIX and the file
     * is rewritten.
     */
    private static final String LEGACY_DEFAULT_PREFIX = "&7[&e&lANUNCIOS&7]";

    /**
     * State in effect before the first load and when the file has no prefix key: an empty list, a
     * "5m" label matching its five-minute Duration, 8 display seconds and sequential order.
     */
    private static final State DEFAULT = new State(
            List.of(),
            DEFAULT_PREFIX, "5m", Duration.ofMinutes(5),
            "minecraft:entity.experience_orb.pickup",
            8,
            false);

    /**
     * The intervalLabel and interval fields must agree; every path that sets a label also parses
     * it into the Duration stored beside it.
     */
    private record State(List<AutoMessage> messages, String prefix, String intervalLabel, Duration interval, String sound,
                         int displaySeconds, boolean randomOrder) {
        private State {
            // Copies into an unmodifiable list, so an ArrayList a caller built and later changes
            // cannot alter a published State.
            messages = List.copyOf(messages);
        }

        /**
         * Keeps every field except the list, which gets the same defensive copy in the
         * constructor.
         */
        private State withMessages(List<AutoMessage> updatedMessages) {
            return new State(updatedMessages, prefix, intervalLabel, interval, sound, displaySeconds, randomOrder);
        }
    }

    /** Complete settings result; every part must be persisted successfully. */
    public record ApplyResult(boolean intervalOk, boolean durationOk, boolean persisted) {
        /**
         * For example (true, true, false) means both values parsed but the write failed, so
         * nothing changed.
         */
        public boolean success() {
            return intervalOk && durationOk && persisted;
        }
    }

    /** Current state is published as a single reference; saving occurs first. */
    private static volatile State state = DEFAULT;

    private AutoMessagesConfig() {
    }

    // -------- Read access --------

    public static List<AutoMessage> messages() {
        // The list is the unmodifiable copy held by the State, so callers cannot add or remove
        // entries through it.
        return state.messages();
    }

    public static String prefix() {
        return state.prefix();
    }

    /** Interval as entered (e.g. "5m"). */
    public static String intervalLabel() {
        return state.intervalLabel();
    }

    /** Interval already parsed into a Duration for the scheduler. */
    public static Duration interval() {
        return state.interval();
    }

    /** ID of the sound to play on each broadcast. */
    public static String sound() {
        return state.sound();
    }

    /** Display time, in seconds. */
    public static int displaySeconds() {
        return state.displaySeconds();
    }

    /** Displayed display time with the "s" suffix (e.g. "8s"). */
    public static String displaySecondsLabel() {
        // For example 8 becomes "8s".
        return displaySeconds() + "s";
    }

    /** Order of sending: true = random, false = sequential. */
    public static boolean randomOrder() {
        return state.randomOrder();
    }

    // -------- Updates (saved immediately) --------

    public static synchronized boolean addMessage(AutoMessage message) {
        // The state is read once into current so the checks and the new State both come from the
        // same snapshot; being synchronized, no other mutator can publish in between.
        State current = state;
        // Returns false without writing when the message is null, the list is already at
        // MAX_AUTO_MESSAGES, or the text is blank or longer than MAX_MESSAGE_LENGTH.
        if (message == null || current.messages().size() >= NetworkValidation.MAX_AUTO_MESSAGES
                || !NetworkValidation.isNonBlankWithLengthAtMost(message.text(), NetworkValidation.MAX_MESSAGE_LENGTH)) return false;
        List<AutoMessage> messages = new ArrayList<>(current.messages());
        messages.add(message);
        return publishIfSaved(current.withMessages(messages));
    }

    public static synchronized boolean removeMessage(int index) {
        State current = state;
        // Indexes are positions in messages(); with three messages only 0 to 2 are accepted,
        // anything else returns false.
        if (index < 0 || index >= current.messages().size()) return false;
        List<AutoMessage> messages = new ArrayList<>(current.messages());
        // Removes by position, so later messages shift down by one.
        messages.remove(index);
        return publishIfSaved(current.withMessages(messages));
    }

    public static synchronized boolean setPrefix(String newPrefix) {
        State current = state;
        // Prefix length is checked in validated; a prefix that is too long throws
        // IllegalArgumentException rather than returning false.
        return publishIfSaved(new State(current.messages(), newPrefix, current.intervalLabel(),
                current.interval(), current.sound(), current.displaySeconds(), current.randomOrder()));
    }

    /** Updates the interval, parsing it first; throws if invalid, false (and no change) if the write fails. */
    public static synchronized boolean setIntervalLabel(String label) {
        State current = state;
        // The label is parsed before anything is saved, so an invalid interval throws and the file
        // and memory stay as they were.
        return publishIfSaved(new State(current.messages(), current.prefix(), label,
                parseInterval(label), current.sound(), current.displaySeconds(), current.randomOrder()));
    }

    /** Updates the sound to be played; false (and no change) if the write fails. */
    public static synchronized boolean setSound(String soundId) {
        State current = state;
        return publishIfSaved(new State(current.messages(), current.prefix(), current.intervalLabel(),
                current.interval(), soundId, current.displaySeconds(), current.randomOrder()));
    }

    /** Updates the display time (e.g. "8s"); false (and no change) if the write fails. */
    public static synchronized boolean setDisplaySeconds(String label) {
        State current = state;
        // parseSeconds caps the value at MAX_SIMPLE_SECONDS; validated then also rejects anything
        // below 1.
        return publishIfSaved(new State(current.messages(), current.prefix(), current.intervalLabel(),
                current.interval(), current.sound(), DurationFormat.parseSeconds(label, DurationFormat.MAX_SIMPLE_SECONDS),
                current.randomOrder()));
    }

    /** Updates the sending order; false (and no change) if the write fails. */
    public static synchronized boolean setRandomOrder(boolean value) {
        State current = state;
        return publishIfSaved(new State(current.messages(), current.prefix(), current.intervalLabel(),
                current.interval(), current.sound(), current.displaySeconds(), value));
    }

    /**
     * Updates prefix + interval + sound + display time + sending order together, saving once.
     * Success is reported only when all settings were persisted.
     */
    public static synchronized ApplyResult applySettings(String newPrefix, String newIntervalLabel,
                                                         String newSound, String displaySecondsText,
                                                         boolean newRandomOrder) {
        // Public callers always write to FILE; the overload taking a path does the work.
        return applySettings(FILE, newPrefix, newIntervalLabel, newSound, displaySecondsText, newRandomOrder);
    }

    /** File-bound variant; the public API always binds to FILE. */
    static synchronized ApplyResult applySettings(Path file, String newPrefix, String newIntervalLabel,
                                                  String newSound, String displaySecondsText,
                                                  boolean newRandomOrder) {
        // Both values are parsed even if the first fails, so the result can report each one
        // separately, e.g. a bad interval with a good duration gives (false, true, false).
        boolean intervalOk;
        Duration interval = null;
        try {
            interval = parseInterval(newIntervalLabel);
            intervalOk = true;
        } catch (RuntimeException e) {
            intervalOk = false;
        }
        boolean durationOk;
        int displaySeconds = 0;
        try {
            displaySeconds = DurationFormat.parseSeconds(displaySecondsText, DurationFormat.MAX_SIMPLE_SECONDS);
            durationOk = true;
        } catch (RuntimeException e) {
            durationOk = false;
        }
        // No write is attempted unless both values parsed.
        if (!intervalOk || !durationOk) return new ApplyResult(intervalOk, durationOk, false);
        try {
            State current = state;
            // validated throws when the prefix or sound is too long; the catch below reports that
            // as all three false even though both parses succeeded.
            State candidate = validated(new State(current.messages(), newPrefix, newIntervalLabel,
                    interval, newSound, displaySeconds, newRandomOrder));
            // A failed write reports (true, true, false) and keeps the previous state.
            if (!save(file, candidate)) return new ApplyResult(true, true, false);
            state = candidate;
            return new ApplyResult(true, true, true);
        } catch (RuntimeException e) {
            return new ApplyResult(false, false, false);
        }
    }

    // -------- Lifecycle --------

    public static boolean reload() {
        // Reads the real config file; returns false when loading or seeding fails, leaving the
        // current settings in place.
        return reload(FILE);
    }

    /**
     * Keys missing from the file keep the current in-memory values, not the defaults; a missing
     * messages key empties the list.
     */
    static synchronized boolean reload(Path file) {
        // The lambda turns the parsed file into a Candidate; an empty Optional from ConfigIO makes
        // reload return false without changing state.
        Optional<Candidate> loaded = ConfigIO.load(file, "auto_messages.toml", config -> {
            // A file without a prefix key is treated as unseeded: the defaults are used and
            // flagged so they are written back.
            if (!config.contains("prefix")) return new Candidate(DEFAULT, true);
            // Keys other than messages fall back to the values now in memory, not to DEFAULT.
            State current = state;
            String intervalLabel = config.getOrElse("interval", current.intervalLabel());
            String prefix = config.getOrElse("prefix", current.prefix());
            // A migrated prefix sets the seed flag, so the new prefix is saved to disk straight
            // away.
            boolean migrateLegacyPrefix = LEGACY_DEFAULT_PREFIX.equals(prefix);
            if (migrateLegacyPrefix) prefix = DEFAULT_PREFIX;
            // A bad interval, an oversized prefix or sound id, or a display time outside 1 to
            // MAX_SIMPLE_SECONDS throws inside this lambda.
            return new Candidate(validated(new State(readMessages(config), prefix,
                            intervalLabel, parseInterval(intervalLabel),
                            config.getOrElse("sound", current.sound()),
                            config.getOrElse("display_seconds", current.displaySeconds()),
                            config.getOrElse("random_order", current.randomOrder()))),
                    migrateLegacyPrefix);
        });
        if (loaded.isEmpty()) return false;
        Candidate candidate = loaded.get();
        // Seeded or migrated states must be written first; if that write fails nothing is
        // published. Other loads are published without writing.
        if (candidate.seed() && !save(file, candidate.state())) return false;
        state = candidate.state();
        return true;
    }

    private static List<AutoMessage> readMessages(Config config) {
        // Messages are stored as a list of sub-tables, each holding a text key; a missing key
        // gives an empty list.
        List<Config> rawMessages = config.get("messages");
        if (rawMessages == null) return List.of();
        // An oversized list rejects the whole file rather than keeping the first entries.
        if (rawMessages.size() > NetworkValidation.MAX_AUTO_MESSAGES) throw new IllegalArgumentException("The message list exceeds the limit of 500.");
        var result = new ArrayList<AutoMessage>(rawMessages.size());
        for (Config raw : rawMessages) {
            String text = raw.get("text");
            // One blank or too-long entry also rejects the whole file, so no partial list is ever
            // loaded.
            if (!NetworkValidation.isNonBlankWithLengthAtMost(text, NetworkValidation.MAX_MESSAGE_LENGTH))
                throw new IllegalArgumentException("An automatic message is empty or too long.");
            result.add(new AutoMessage(text));
        }
        return List.copyOf(result);
    }

    private static Duration parseInterval(String label) {
        // The label length is checked before parsing, and the parsed duration must lie between
        // MIN_DURATION and MAX_AUTO_MESSAGE_INTERVAL; either failure throws.
        if (!NetworkValidation.hasLengthAtMost(label, NetworkValidation.MAX_DURATION_LABEL_LENGTH))
            throw new IllegalArgumentException(NetworkValidation.LENGTH_EXCEEDED_MESSAGE);
        return DurationFormat.parseInRange(label, DurationFormat.MIN_DURATION,
                DurationFormat.MAX_AUTO_MESSAGE_INTERVAL);
    }

    private static State validated(State candidate) {
        // Returns the same instance when it passes; callers rely on the throw to abort before
        // saving or publishing.
        if (!NetworkValidation.hasLengthAtMost(candidate.prefix(), NetworkValidation.MAX_PREFIX_LENGTH)
                || !NetworkValidation.hasLengthAtMost(candidate.sound(), NetworkValidation.MAX_SOUND_ID_LENGTH)) {
            throw new IllegalArgumentException(NetworkValidation.LENGTH_EXCEEDED_MESSAGE);
        }
        // For example 0 or any value above MAX_SIMPLE_SECONDS is rejected here even if it came
        // straight from the file.
        if (candidate.displaySeconds() < 1 || candidate.displaySeconds() > DurationFormat.MAX_SIMPLE_SECONDS) {
            throw new IllegalArgumentException("Display duration is outside the allowed range.");
        }
        return candidate;
    }

    private static boolean publishIfSaved(State candidate) {
        // Validation runs before the write, so an invalid State never reaches disk or memory.
        candidate = validated(candidate);
        if (!save(FILE, candidate)) return false;
        state = candidate;
        return true;
    }

    private static boolean save(Path file, State value) {
        // The file name string is passed to ConfigIO along with the path, and the callback fills
        // in the config before it is saved.
        return ConfigIO.save(file, "auto_messages.toml", config -> write(config, value));
    }

    /**
     * Writes the same keys that reload reads, so a saved file reloads to an equal State.
     */
    private static void write(Config config, State value) {
        config.set("prefix", value.prefix());
        config.set("interval", value.intervalLabel());
        config.set("sound", value.sound());
        config.set("display_seconds", value.displaySeconds());
        config.set("random_order", value.randomOrder());
        List<Config> rawMessages = new ArrayList<>(value.messages().size());
        for (AutoMessage message : value.messages()) {
            // Each message becomes its own sub-config created from the parent, forming the list of
            // tables reload expects.
            Config raw = config.createSubConfig();
            raw.set("text", message.text());
            rawMessages.add(raw);
        }
        config.set("messages", rawMessages);
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // The result is ignored; if loading fails the server keeps running with the settings
        // already in memory.
        reload();
        // Registered after the first load so later reloads go through the same reload path.
        ReloadManager.register(AutoMessagesConfig.class, AutoMessagesConfig::reload);
    }

    /**
     * Pairs a loaded State with whether it must be written back before publishing.
     */
    private record Candidate(State state, boolean seed) {}
}
