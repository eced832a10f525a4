/*
 * Server-to-client packet telling a player to show a broadcast: a display kind, the prefix and
 * message as ready-made components, and a duration in ticks. BroadcastNetworking builds it, and on
 * the client it is handed to BroadcastClientNetworking.handleDisplay.
 */
package net.teldania.modtools.broadcast.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record BroadcastDisplayPayload(String kind, Component prefix, Component message, int durationTicks)
    implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<BroadcastDisplayPayload> TYPE =
        new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("modtools", "broadcast_display"));
    /**
     * Fields are written and read in record order; the kind is capped at 16 characters and the
     * duration is a variable-length int.
     */
    public static final StreamCodec<ByteBuf, BroadcastDisplayPayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.stringUtf8(16),
        BroadcastDisplayPayload::kind,
        ComponentSerialization.TRUSTED_CONTEXT_FREE_STREAM_CODEC,
        BroadcastDisplayPayload::prefix,
        ComponentSerialization.TRUSTED_CONTEXT_FREE_STREAM_CODEC,
        BroadcastDisplayPayload::message,
        ByteBufCodecs.VAR_INT,
        BroadcastDisplayPayload::durationTicks,
        BroadcastDisplayPayload::new
    );

    @Override
    public Type<BroadcastDisplayPayload> type() {
        return TYPE;
    }
}
