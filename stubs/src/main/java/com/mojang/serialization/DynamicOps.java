// Stand-in for Mojang DataFixerUpper's com.mojang.serialization.DynamicOps: builds and reads values of one data format T.
package com.mojang.serialization;

import java.util.Map;

public interface DynamicOps<T> {
    T createString(String value);

    T createInt(int value);

    /** Builds a map value; entries keep the given order. */
    T createMap(Map<String, T> entries);

    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);

    /** The value stored under key in a map value; an error if input is no map or lacks the key. */
    DataResult<T> getMapValue(T input, String key);
}
