/*
 * Client-to-server request to take one slot from the live recovery snapshot. generation names the
 * snapshot the client saw, slotIndex is the index from ClearLagRecoverySlotData, and page is the
 * page the server resyncs afterwards; handleRecoveryTake processes it.
 */
package net.teldania.modtools.clearlag.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ClearLagRecoveryTakePayload(long generation, int slotIndex, int page) implements CustomPacketPayload {
    public static final Type<ClearLagRecoveryTakePayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("modtools", "clearlag_recovery_take"));

    /**
     * Wire order is generation as a VarLong, then slotIndex and page as VarInts, matching the
     * constructor's parameter order.
     */
    public static final StreamCodec<ByteBuf, ClearLagRecoveryTakePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, ClearLagRecoveryTakePayload::generation,
            ByteBufCodecs.VAR_INT, ClearLagRecoveryTakePayload::slotIndex,
            ByteBufCodecs.VAR_INT, ClearLagRecoveryTakePayload::page,
            ClearLagRecoveryTakePayload::new
    );

    @Override
    public Type<ClearLagRecoveryTakePayload> type() {
        return TYPE;
    }
}
