/*
 * Server-to-client record holding one auto message to show: the raw prefix, the raw message and
 * the duration in ticks.
 */
package net.teldania.modtools.automessages.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.teldania.modtools.network.NetworkValidation;

public record AutoMessageDisplayPayload(String prefixRaw, String messageRaw, int durationTicks) implements CustomPacketPayload {

    public static final Type<AutoMessageDisplayPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("modtools", "auto_message_display"));

    /**
     * Fields go on the wire in declaration order and are read back in that order into the
     * constructor. A string over its shared cap fails to encode or decode, and the tick count is a
     * variable-length int.
     */
    public static final StreamCodec<ByteBuf, AutoMessageDisplayPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(NetworkValidation.MAX_PREFIX_LENGTH),
            AutoMessageDisplayPayload::prefixRaw,
            ByteBufCodecs.stringUtf8(NetworkValidation.MAX_MESSAGE_LENGTH),
            AutoMessageDisplayPayload::messageRaw,
            ByteBufCodecs.VAR_INT,
            AutoMessageDisplayPayload::durationTicks,
            AutoMessageDisplayPayload::new
    );

    @Override
    public Type<AutoMessageDisplayPayload> type() {
        return TYPE;
    }
}
