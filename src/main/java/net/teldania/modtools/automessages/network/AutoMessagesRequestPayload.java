/*
 * Empty client-to-server request for the auto message list. The server replies with a list sync,
 * which is empty when the player lacks the permission.
 */
package net.teldania.modtools.automessages.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record AutoMessagesRequestPayload() implements CustomPacketPayload {

    public static final Type<AutoMessagesRequestPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("modtools", "auto_messages_request"));

    /**
     * The unit codec writes no bytes and decodes to this one shared instance.
     */
    public static final StreamCodec<ByteBuf, AutoMessagesRequestPayload> STREAM_CODEC = StreamCodec.unit(new AutoMessagesRequestPayload());

    @Override
    public Type<AutoMessagesRequestPayload> type() {
        return TYPE;
    }
}
