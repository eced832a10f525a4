// Stand-in for Minecraft's net.minecraft.network.RegistryFriendlyByteBuf: a growable heap ByteBuf.
package net.minecraft.network;

import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;

public class RegistryFriendlyByteBuf extends UnpooledHeapByteBuf {
    private static final int INITIAL_CAPACITY = 256;

    /** An empty buffer that grows as needed. */
    public RegistryFriendlyByteBuf() {
        // Unlike Minecraft's, which wraps a given buffer and a RegistryAccess, this buffer owns
        // its heap storage and carries no registries.
        super(UnpooledByteBufAllocator.DEFAULT, INITIAL_CAPACITY, Integer.MAX_VALUE);
    }

    // The helpers below use exactly the encodings of ByteBufCodecs.

    public RegistryFriendlyByteBuf writeUtf(String value, int maxLength) {
        ByteBufCodecs.stringUtf8(maxLength).encode(this, value);
        return this;
    }

    public String readUtf(int maxLength) {
        return ByteBufCodecs.stringUtf8(maxLength).decode(this);
    }

    public RegistryFriendlyByteBuf writeVarInt(int value) {
        ByteBufCodecs.VAR_INT.encode(this, value);
        return this;
    }

    public int readVarInt() {
        return ByteBufCodecs.VAR_INT.decode(this);
    }

    public RegistryFriendlyByteBuf writeVarLong(long value) {
        ByteBufCodecs.VAR_LONG.encode(this, value);
        return this;
    }

    public long readVarLong() {
        return ByteBufCodecs.VAR_LONG.decode(this);
    }
}
