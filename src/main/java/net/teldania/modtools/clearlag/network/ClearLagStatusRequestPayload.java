/*
 * Empty payload that asks for the current clear-lag status. It carries no data, so its type alone
 * tells the receiver what is wanted.
 */
package net.teldania.modtools.clearlag.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ClearLagStatusRequestPayload() implements CustomPacketPayload {
    public static final Type<ClearLagStatusRequestPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("modtools", "clearlag_status_request"));

    /**
     * The unit codec writes zero bytes and always decodes to this single shared instance.
     */
    public static final StreamCodec<ByteBuf, ClearLagStatusRequestPayload> STREAM_CODEC =
            StreamCodec.unit(new ClearLagStatusRequestPayload());

    @Override
    public Type<ClearLagStatusRequestPayload> type() {
        return TYPE;
    }
}
