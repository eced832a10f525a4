// Stand-in for Minecraft's GameProfileCache: the names and uuids of players the server has seen, kept in usercache.json.
package net.minecraft.server.players;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.authlib.GameProfile;

/**
 * Keeps profiles in a map by lower-case name with no expiry; a failed read or write throws
 * UncheckedIOException, where the real cache catches it.
 */
public class GameProfileCache {
    private static final Gson GSON = new Gson();
    private final Path file;
    private final Map<String, GameProfile> byName = new ConcurrentHashMap<>();

    public GameProfileCache(Path file) {
        this.file = file;
        try {
            if (Files.exists(file)) {
                byName.putAll(GSON.<Map<String, GameProfile>>fromJson(Files.readString(file),
                        new TypeToken<Map<String, GameProfile>>() { }.getType()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void add(GameProfile profile) {
        byName.values().removeIf(known -> known.id().equals(profile.id()));
        byName.put(profile.name().toLowerCase(Locale.ROOT), profile);
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(byName));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Optional<GameProfile> get(String name) {
        return Optional.ofNullable(byName.get(name.toLowerCase(Locale.ROOT)));
    }
}
