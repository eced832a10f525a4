/*
 * Asks for one page of the clear-lag history list and carries only the page number.
 */
package net.teldania.modtools.clearlag.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ClearLagHistoryRequestPayload(int page) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ClearLagHistoryRequestPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("modtools", "clearlag_history_request"));

    /**
     * The page is a single VarInt with no range check in the codec, so negative or out-of-range
     * values such as -1 still decode unchanged.
     */
    public static final StreamCodec<ByteBuf, ClearLagHistoryRequestPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT,
                    ClearLagHistoryRequestPayload::page,
                    ClearLagHistoryRequestPayload::new
            );

    @Override
    public CustomPacketPayload.Type<ClearLagHistoryRequestPayload> type() {
        return TYPE;
    }
}
