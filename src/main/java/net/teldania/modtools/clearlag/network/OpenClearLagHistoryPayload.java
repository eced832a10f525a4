/*
 * Empty payload whose arrival alone signals that the clear-lag history view should open. No fields
 * are sent.
 */
package net.teldania.modtools.clearlag.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record OpenClearLagHistoryPayload() implements CustomPacketPayload {
    public static final Type<OpenClearLagHistoryPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("modtools", "open_clearlag_history"));

    /**
     * The unit codec writes nothing and decodes to this shared instance, so equality with it is
     * the only valid value.
     */
    public static final StreamCodec<ByteBuf, OpenClearLagHistoryPayload> STREAM_CODEC =
            StreamCodec.unit(new OpenClearLagHistoryPayload());

    @Override
    public Type<OpenClearLagHistoryPayload> type() {
        return TYPE;
    }
}
