/*
 * Loads moderation_settings.toml into an immutable State that readers get through a volatile
 * reference, with no locking. Reload runs once at server start and is registered with
 * ReloadManager for later reloads. A load that fails, fails validation or fails its required
 * write-back returns false and leaves the previous state in place. If the file lacks
 * broadcast_sound, the defaults are adopted and written back.
 */
package net.teldania.modtools.moderation;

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

/**
 * Moderation configuration read from {@code moderation_settings.toml}.
 *
 * <ul>
 *   <li>{@code broadcast_sound} - a {@code namespace:path} SoundEvent id.</li>
 *   <li>{@code disconnect_prefix} - a label for the disconnect message, written
 *       with {@code &} colour codes.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "modtools")
public final class ModerationSettings {

    private static final Path FILE = ModToolsPaths.configFile("moderation_settings.toml");

    /**
     * Used until a load succeeds and whenever the file has no broadcast_sound key.
     */
    private static final State DEFAULT = new State(
        "minecraft:block.beacon.deactivate",
        "&7[&c&lMODTOOLS&7]"
    );

    private static volatile State state = DEFAULT;

    public static String broadcastSound() {
        return state.broadcastSound();
    }

    public static String disconnectPrefix() {
        return state.disconnectPrefix();
    }

    public static boolean reload() {
        return reload(FILE);
    }

    /**
     * Synchronized so that concurrent reloads cannot interleave their read, write-back and
     * assignment.
     */
    synchronized static boolean reload(Path file) {
        Optional<Candidate> loaded = ConfigIO.load(file, "moderation_settings.toml", config -> {
            // Treated as a missing or empty file: the defaults are adopted and flagged for writing
            // back.
            if (!config.contains("broadcast_sound")) {
                return new Candidate(DEFAULT, true);
            }

            // A key that is missing falls back to the value currently in effect, not to DEFAULT.
            State current = state;
            State next = validated(new State(
                config.getOrElse("broadcast_sound", current.broadcastSound()),
                config.getOrElse("disconnect_prefix", current.disconnectPrefix())
            ));
            // A present appeal_link key requests a write-back, which writes only the two known
            // keys.
            return new Candidate(next, config.contains("appeal_link"));
        });
        if (loaded.isEmpty()) {
            return false;
        }

        Candidate candidate = loaded.get();
        // The new state is published only after a requested save succeeds, so memory and file do
        // not diverge on a write failure.
        if (candidate.writeBack() && !save(file, candidate.state())) {
            return false;
        }
        state = candidate.state();
        return true;
    }

    private static State validated(State candidate) {
        // Both fields must fit the network length limits. Otherwise the exception aborts this
        // candidate.
        if (NetworkValidation.hasLengthAtMost(candidate.broadcastSound(), NetworkValidation.MAX_SOUND_ID_LENGTH)
            && NetworkValidation.hasLengthAtMost(candidate.disconnectPrefix(), NetworkValidation.MAX_PREFIX_LENGTH)) {
            return candidate;
        }
        throw new IllegalArgumentException("Moderation settings contain an invalid field.");
    }

    private static boolean save(Path file, State value) {
        return ConfigIO.save(file, "moderation_settings.toml", config -> write(config, value));
    }

    private static void write(Config config, State value) {
        config.set("broadcast_sound", value.broadcastSound());
        config.set("disconnect_prefix", value.disconnectPrefix());
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // The boolean result is ignored, so a failed first load leaves DEFAULT in effect.
        reload();
        ReloadManager.register(ModerationSettings.class, ModerationSettings::reload);
    }

    private record State(String broadcastSound, String disconnectPrefix) {
    }

    private record Candidate(State state, boolean writeBack) {
    }

    private ModerationSettings() {
    }
}
