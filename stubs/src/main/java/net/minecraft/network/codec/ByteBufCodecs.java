// Stand-in for Minecraft's net.minecraft.network.codec.ByteBufCodecs: basic codecs on a netty ByteBuf (varints, booleans, UTF-8 strings, lists).
package net.minecraft.network.codec;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import io.netty.buffer.ByteBuf;

public final class ByteBufCodecs {
    /** One byte: 1 for true, 0 for false. */
    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);

    /** 7 bits per byte, lowest group first, high bit set on every byte but the last; at most 5 bytes. */
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(ByteBufCodecs::writeVarInt, ByteBufCodecs::readVarInt);

    /** Like VAR_INT for longs; at most 10 bytes. */
    public static final StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(ByteBufCodecs::writeVarLong, ByteBufCodecs::readVarLong);

    private ByteBufCodecs() {
    }

    /**
     * The UTF-8 byte length as a VAR_INT, then the bytes. Strings longer than maxLength characters (UTF-16 units)
     * are refused with an IllegalStateException on encode and on decode.
     */
    public static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buffer, value) -> writeUtf(buffer, value, maxLength), buffer -> readUtf(buffer, maxLength));
    }

    /** A VAR_INT element count, then each element; more than maxSize elements are refused on encode and on decode. */
    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return element -> StreamCodec.of((buffer, values) -> {
            if (values.size() > maxSize) {
                throw new IllegalStateException("List too long: " + values.size() + " elements, at most " + maxSize + " allowed");
            }
            writeVarInt(buffer, values.size());
            for (V value : values) {
                element.encode(buffer, value);
            }
        }, buffer -> {
            int size = readVarInt(buffer);
            if (size < 0 || size > maxSize) {
                throw new IllegalStateException("List size " + size + " out of range, at most " + maxSize + " allowed");
            }
            List<V> values = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                values.add(element.decode(buffer));
            }
            return values;
        });
    }

    private static void writeVarInt(ByteBuf buffer, Integer boxed) {
        int value = boxed;
        while ((value & ~0x7F) != 0) {
            buffer.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buffer.writeByte(value);
    }

    private static Integer readVarInt(ByteBuf buffer) {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = buffer.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarInt longer than 5 bytes");
    }

    private static void writeVarLong(ByteBuf buffer, Long boxed) {
        long value = boxed;
        while ((value & ~0x7FL) != 0) {
            buffer.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buffer.writeByte((int) value);
    }

    private static Long readVarLong(ByteBuf buffer) {
        long value = 0;
        for (int shift = 0; shift < 70; shift += 7) {
            byte b = buffer.readByte();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarLong longer than 10 bytes");
    }

    private static void writeUtf(ByteBuf buffer, String value, int maxLength) {
        if (value.length() > maxLength) {
            throw new IllegalStateException("String too long: " + value.length() + " characters, at most " + maxLength + " allowed");
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(buffer, bytes.length);
        buffer.writeBytes(bytes);
    }

    private static String readUtf(ByteBuf buffer, int maxLength) {
        int byteLength = readVarInt(buffer);
        // A UTF-16 unit never takes more than 3 UTF-8 bytes.
        long maxBytes = (long) maxLength * 3;
        if (byteLength < 0 || byteLength > maxBytes) {
            throw new IllegalStateException("String byte length " + byteLength + " out of range, at most " + maxBytes + " allowed");
        }
        if (byteLength > buffer.readableBytes()) {
            throw new IndexOutOfBoundsException("String of " + byteLength + " bytes but only " + buffer.readableBytes() + " readable");
        }
        String value = buffer.readCharSequence(byteLength, StandardCharsets.UTF_8).toString();
        if (value.length() > maxLength) {
            throw new IllegalStateException("String too long: " + value.length() + " characters, at most " + maxLength + " allowed");
        }
        return value;
    }
}
