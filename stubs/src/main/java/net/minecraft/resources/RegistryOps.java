// Stand-in for Minecraft's net.minecraft.resources.RegistryOps: a DynamicOps over another one.
package net.minecraft.resources;

import java.util.Map;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.HolderLookup;

public final class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;

    private RegistryOps(DynamicOps<T> delegate) {
        this.delegate = delegate;
    }

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider registries) {
        // The registries argument is dropped; the public RegistryOps keeps this lookup so codecs
        // can resolve registry entries through it.
        return new RegistryOps<>(delegate);
    }

    @Override
    public T createString(String value) {
        return delegate.createString(value);
    }

    @Override
    public T createInt(int value) {
        return delegate.createInt(value);
    }

    @Override
    public T createMap(Map<String, T> entries) {
        return delegate.createMap(entries);
    }

    @Override
    public DataResult<String> getStringValue(T input) {
        return delegate.getStringValue(input);
    }

    @Override
    public DataResult<Number> getNumberValue(T input) {
        return delegate.getNumberValue(input);
    }

    @Override
    public DataResult<T> getMapValue(T input, String key) {
        return delegate.getMapValue(input, key);
    }
}
