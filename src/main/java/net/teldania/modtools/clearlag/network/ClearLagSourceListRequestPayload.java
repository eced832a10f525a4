/*
 * Empty payload that asks for the clear-lag source list. It has no fields, so only its type
 * identifies it on the wire.
 */
package net.teldania.modtools.clearlag.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ClearLagSourceListRequestPayload() implements CustomPacketPayload {
    public static final Type<ClearLagSourceListRequestPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("modtools", "clearlag_source_list_request"));

    /**
     * StreamCodec.unit writes nothing and decodes to this one shared instance. On encode it
     * rejects any value not equal to it, which a field-less record always satisfies.
     */
    public static final StreamCodec<ByteBuf, ClearLagSourceListRequestPayload> STREAM_CODEC =
            StreamCodec.unit(new ClearLagSourceListRequestPayload());

    @Override
    public Type<ClearLagSourceListRequestPayload> type() {
        return TYPE;
    }
}
