// Stand-in for Minecraft's net.minecraft.locale.Language: the en_us translations of the mod, read once from the classpath.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Language {
    /**
     * Only this one file is read, so only the mod's English keys resolve. Minecraft merges the
     * language files of every resource pack for the selected language, vanilla keys included.
     */
    private static final String RESOURCE = "assets/modtools/lang/en_us.json";
    private static final Logger LOGGER = LoggerFactory.getLogger(Language.class);

    private final Map<String, String> translations;

    private Language(Map<String, String> translations) {
        this.translations = translations;
    }

    /** Loaded on first use only (holder idiom). */
    private static final class Holder {
        static final Language INSTANCE = new Language(load());
    }

    public static Language getInstance() {
        return Holder.INSTANCE;
    }

    public String getOrDefault(String key, String fallback) {
        return translations.getOrDefault(key, fallback);
    }

    /** A missing file means no translations; entries whose value is not a string are skipped. */
    private static Map<String, String> load() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null || loader.getResource(RESOURCE) == null) {
            loader = Language.class.getClassLoader();
        }
        try (InputStream in = loader == null ? null : loader.getResourceAsStream(RESOURCE)) {
            if (in == null) {
                return Collections.emptyMap();
            }
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            Map<String, String> result = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                JsonElement value = entry.getValue();
                if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
                    result.put(entry.getKey(), value.getAsString());
                }
            }
            return Collections.unmodifiableMap(result);
        } catch (IOException | JsonParseException | IllegalStateException e) {
            LOGGER.error("Could not read {}: {}", RESOURCE, e.toString());
            return Collections.emptyMap();
        }
    }
}
