/*
 * Client-to-server request for one page of the current recovery snapshot, handled by
 * handleRecoveryRequest; the single page field is sent as a VarInt, and the server answers with a
 * ClearLagRecoverySyncPayload.
 */
package net.teldania.modtools.clearlag.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ClearLagRecoveryRequestPayload(int page) implements CustomPacketPayload {
    public static final Type<ClearLagRecoveryRequestPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("modtools", "clearlag_recovery_request"));

    /**
     * VarInt still carries negative values, taking five bytes; the page is not range-checked here.
     */
    public static final StreamCodec<ByteBuf, ClearLagRecoveryRequestPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ClearLagRecoveryRequestPayload::page,
            ClearLagRecoveryRequestPayload::new
    );

    @Override
    public Type<ClearLagRecoveryRequestPayload> type() {
        return TYPE;
    }
}
