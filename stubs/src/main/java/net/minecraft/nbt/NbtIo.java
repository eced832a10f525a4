// Stand-in for Minecraft's net.minecraft.nbt.NbtIo: reads and writes GZIP-compressed binary NBT files.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Format (after decompression): the root's type byte, then its payload. Payloads: byte, int and long are
 * big-endian; string is modified UTF-8 with a 2-byte length; list is an int size followed by (type byte,
 * payload) per element; compound is (type byte, name string, payload) per entry, ended by a 0 byte.
 */
public final class NbtIo {
    private static final byte TAG_END = 0;
    private static final int MAX_DEPTH = 512;

    private NbtIo() {
    }

    public static void writeCompressed(CompoundTag root, Path file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(
                new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(file))))) {
            // Minecraft's NbtIo writes an empty name string after the root type byte, but this
            // stub goes straight to the payload, so the two file layouts differ.
            out.writeByte(root.getId());
            writePayload(out, root);
        }
    }

    public static CompoundTag readCompressed(Path file, NbtAccounter accounter) throws IOException {
        try (InputStream raw = Files.newInputStream(file);
             DataInputStream in = new DataInputStream(new CountingInputStream(
                     new BufferedInputStream(new GZIPInputStream(raw)), accounter))) {
            byte type = in.readByte();
            if (type != Tag.TAG_COMPOUND) {
                throw new IOException("Root tag must be a compound, found type " + type);
            }
            return (CompoundTag) readPayload(in, type, 0);
        }
    }

    private static void writePayload(DataOutputStream out, Tag tag) throws IOException {
        if (tag instanceof ByteTag value) {
            out.writeByte(value.value());
        } else if (tag instanceof IntTag value) {
            out.writeInt(value.value());
        } else if (tag instanceof LongTag value) {
            out.writeLong(value.value());
        } else if (tag instanceof StringTag value) {
            out.writeUTF(value.value());
        } else if (tag instanceof ListTag list) {
            // Minecraft writes a list's element type once, ahead of the int size, but this stub
            // writes a type byte before every element instead.
            out.writeInt(list.size());
            for (Tag element : list) {
                out.writeByte(element.getId());
                writePayload(out, element);
            }
        } else if (tag instanceof CompoundTag compound) {
            for (String key : compound.keySet()) {
                Tag value = compound.get(key);
                out.writeByte(value.getId());
                out.writeUTF(key);
                writePayload(out, value);
            }
            out.writeByte(TAG_END);
        } else {
            throw new IOException("Cannot write tag of type " + tag.getClass().getName());
        }
    }

    private static Tag readPayload(DataInputStream in, byte type, int depth) throws IOException {
        if (depth > MAX_DEPTH) {
            throw new IOException("NBT tree is nested deeper than " + MAX_DEPTH);
        }
        // Short, float, double and the array tag types, which Minecraft reads and writes, are
        // rejected here as unknown.
        switch (type) {
            case Tag.TAG_BYTE:
                return new ByteTag(in.readByte());
            case Tag.TAG_INT:
                return new IntTag(in.readInt());
            case Tag.TAG_LONG:
                return new LongTag(in.readLong());
            case Tag.TAG_STRING:
                return new StringTag(in.readUTF());
            case Tag.TAG_LIST: {
                int size = in.readInt();
                if (size < 0) {
                    throw new IOException("Negative NBT list size " + size);
                }
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) {
                    list.add(readPayload(in, in.readByte(), depth + 1));
                }
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                for (byte entryType = in.readByte(); entryType != TAG_END; entryType = in.readByte()) {
                    String key = in.readUTF();
                    compound.put(key, readPayload(in, entryType, depth + 1));
                }
                return compound;
            }
            default:
                throw new IOException("Unknown NBT tag type " + type);
        }
    }

    /** Charges every byte handed to the reader to the accounter. */
    private static final class CountingInputStream extends FilterInputStream {
        private final NbtAccounter accounter;

        CountingInputStream(InputStream in, NbtAccounter accounter) {
            super(in);
            this.accounter = accounter;
        }

        @Override
        public int read() throws IOException {
            // This stub charges decompressed stream bytes as they are read, whereas Minecraft
            // charges a fixed size estimate for each tag it loads.
            int value = super.read();
            if (value >= 0) {
                accounter.accountBytes(1);
            }
            return value;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            int count = super.read(buffer, offset, length);
            if (count > 0) {
                accounter.accountBytes(count);
            }
            return count;
        }

        @Override
        public long skip(long n) throws IOException {
            long skipped = super.skip(n);
            accounter.accountBytes(skipped);
            return skipped;
        }
    }
}
