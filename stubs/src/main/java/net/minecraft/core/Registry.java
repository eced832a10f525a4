// Stand-in for Minecraft's net.minecraft.core.Registry: a map between ids and registered values.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Identifier defaultId;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private Runnable filler;
    private volatile boolean filled;

    /**
     * defaultId names the entry returned for unknown ids (null: unknown ids give null). filler runs once before
     * the first lookup; it loads the class whose constants register the entries (registration only happens
     * during that class's initialisation, which the JVM serialises).
     */
    public Registry(ResourceKey<? extends Registry<T>> key, Identifier defaultId, Runnable filler) {
        this.key = key;
        this.defaultId = defaultId;
        this.filler = filler;
    }

    private void ensureFilled() {
        if (!filled) {
            synchronized (this) {
                Runnable run = filler;
                // A nested call from inside the filler (same thread) finds it taken and returns.
                if (!filled && run != null) {
                    filler = null;
                    run.run();
                    filled = true;
                }
            }
        }
    }

    public T register(Identifier id, T value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration of " + id + " in " + key.identifier());
        }
        byId.put(id, value);
        return value;
    }

    public T getValue(Identifier id) {
        ensureFilled();
        T value = id == null ? null : byId.get(id);
        if (value == null && defaultId != null) {
            return byId.get(defaultId);
        }
        return value;
    }

    public boolean containsKey(Identifier id) {
        ensureFilled();
        return byId.containsKey(id);
    }
}
