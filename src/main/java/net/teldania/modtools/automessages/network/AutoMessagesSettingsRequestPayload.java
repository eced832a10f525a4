/*
 * Empty client-to-server request for the current auto message settings. The server answers with a
 * settings sync, which is blank for players without the permission.
 */
package net.teldania.modtools.automessages.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record AutoMessagesSettingsRequestPayload() implements CustomPacketPayload {

    public static final Type<AutoMessagesSettingsRequestPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("modtools", "auto_messages_settings_request"));

    /**
     * The unit codec writes nothing, and decoding returns this shared instance.
     */
    public static final StreamCodec<ByteBuf, AutoMessagesSettingsRequestPayload> STREAM_CODEC = StreamCodec.unit(new AutoMessagesSettingsRequestPayload());

    @Override
    public Type<AutoMessagesSettingsRequestPayload> type() {
        return TYPE;
    }
}
