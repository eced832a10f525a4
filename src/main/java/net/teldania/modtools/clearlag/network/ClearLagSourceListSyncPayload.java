/*
 * Carries a whole list of clear-lag source entries in one custom payload. Each entry is encoded
 * with ClearLagSourceData's own codec, so that record's field order also fixes the layout here.
 */
package net.teldania.modtools.clearlag.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.teldania.modtools.network.NetworkValidation;

public record ClearLagSourceListSyncPayload(List<ClearLagSourceData> sources) implements CustomPacketPayload {
    public static final Type<ClearLagSourceListSyncPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("modtools", "clearlag_source_list_sync"));

    /**
     * The list codec writes a count prefix and then each entry in turn. A list longer than
     * NetworkValidation.MAX_CLEARLAG_SOURCES makes encoding throw on the sender and decoding throw
     * on the receiver, so the sender has to trim the list beforehand.
     */
    public static final StreamCodec<ByteBuf, ClearLagSourceListSyncPayload> STREAM_CODEC = StreamCodec.composite(
            ClearLagSourceData.STREAM_CODEC.apply(ByteBufCodecs.list(NetworkValidation.MAX_CLEARLAG_SOURCES)), ClearLagSourceListSyncPayload::sources,
            ClearLagSourceListSyncPayload::new);

    @Override
    public Type<ClearLagSourceListSyncPayload> type() {
        return TYPE;
    }
}
