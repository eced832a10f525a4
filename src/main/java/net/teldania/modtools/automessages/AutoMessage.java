package net.teldania.modtools.automessages;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.teldania.modtools.network.NetworkValidation;

/**
 * A message to be sent automatically by the server. Only the text is
 * stored and transferred.
 */
public record AutoMessage(String text) {

    /**
     * Decoding rejects text over 512 characters. This matches the limit AutoMessagesConfig
     * enforces when storing messages.
     */
    public static final StreamCodec<ByteBuf, AutoMessage> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(NetworkValidation.MAX_MESSAGE_LENGTH), AutoMessage::text,
            AutoMessage::new);
}
