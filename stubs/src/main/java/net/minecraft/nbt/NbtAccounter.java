// Stand-in for Minecraft's net.minecraft.nbt.NbtAccounter: caps how many bytes one NBT read may consume.
package net.minecraft.nbt;

import java.io.IOException;

public final class NbtAccounter {
    private final long maxBytes;
    private long usage;

    private NbtAccounter(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    public static NbtAccounter create(long maxBytes) {
        return new NbtAccounter(maxBytes);
    }

    /** Adds bytes to the total read so far; fails once the total passes the limit. */
    public void accountBytes(long bytes) throws IOException {
        usage += bytes;
        if (usage > maxBytes) {
            throw new IOException("Tried to read NBT data that was too big: " + usage
                    + " bytes read where at most " + maxBytes + " are allowed");
        }
    }
}
