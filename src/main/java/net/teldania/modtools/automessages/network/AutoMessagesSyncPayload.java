/*
 * Server-to-client record carrying the full auto message list. Players without the permission
 * receive an empty list.
 */
package net.teldania.modtools.automessages.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.teldania.modtools.automessages.AutoMessage;
import net.teldania.modtools.network.NetworkValidation;

public record AutoMessagesSyncPayload(List<AutoMessage> messages) implements CustomPacketPayload {

    public static final Type<AutoMessagesSyncPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("modtools", "auto_messages_sync"));

    /**
     * The list is written as a count followed by each element through the message's own codec. A
     * list longer than the shared cap fails to encode or decode, so a sync can never carry more
     * messages than that cap.
     */
    public static final StreamCodec<ByteBuf, AutoMessagesSyncPayload> STREAM_CODEC = StreamCodec.composite(
            AutoMessage.STREAM_CODEC.apply(ByteBufCodecs.list(NetworkValidation.MAX_AUTO_MESSAGES)),
            AutoMessagesSyncPayload::messages,
            AutoMessagesSyncPayload::new
    );

    @Override
    public Type<AutoMessagesSyncPayload> type() {
        return TYPE;
    }
}
