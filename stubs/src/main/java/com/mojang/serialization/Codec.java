// Stand-in for Mojang DataFixerUpper's com.mojang.serialization.Codec: turns values into a format's data and back.
package com.mojang.serialization;

public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);
}
