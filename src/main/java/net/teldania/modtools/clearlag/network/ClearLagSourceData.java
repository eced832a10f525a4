/*
 * Describes one counted spot: a dimension name, an integer x, y, z position and an item count. The
 * codec is reused as the element codec of the source-list payload.
 */
package net.teldania.modtools.clearlag.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.teldania.modtools.network.NetworkValidation;

public record ClearLagSourceData(String dimension, int x, int y, int z, int itemCount) {
    /**
     * The position and count use variable-length ints, so small values take fewer bytes. Negative
     * values, such as a y below zero, always take the full five bytes.
     */
    public static final StreamCodec<ByteBuf, ClearLagSourceData> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(NetworkValidation.MAX_DIMENSION_LENGTH), ClearLagSourceData::dimension,
            ByteBufCodecs.VAR_INT, ClearLagSourceData::x,
            ByteBufCodecs.VAR_INT, ClearLagSourceData::y,
            ByteBufCodecs.VAR_INT, ClearLagSourceData::z,
            ByteBufCodecs.VAR_INT, ClearLagSourceData::itemCount,
            ClearLagSourceData::new);
}
