/*
 * Client request to look up one player by name, sent by ModerationNetworking.sendSearch. The codec
 * caps the name at MAX_PLAYER_NAME_LENGTH during decoding. The server still checks it with
 * NetworkValidation.isPlayerName and answers an invalid name with an empty result.
 */
package net.teldania.modtools.moderation.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.teldania.modtools.network.NetworkValidation;

public record PlayerSearchRequestPayload(String name) implements CustomPacketPayload {
    public static final Type<PlayerSearchRequestPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("modtools", "player_search_request"));
    public static final StreamCodec<ByteBuf, PlayerSearchRequestPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(NetworkValidation.MAX_PLAYER_NAME_LENGTH), PlayerSearchRequestPayload::name,
            PlayerSearchRequestPayload::new);

    @Override
    public Type<PlayerSearchRequestPayload> type() {
        return TYPE;
    }
}
