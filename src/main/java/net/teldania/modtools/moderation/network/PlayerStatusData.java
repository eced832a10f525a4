package net.teldania.modtools.moderation.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * In a not-found result, uuid and statusCode are empty and lastSeen is 0. Otherwise lastSeen comes
 * from PlayerSeenRepository.
 */
public record PlayerStatusData(String uuid, String name, boolean online, long lastSeen, String statusCode) {
    public static final StreamCodec<ByteBuf, PlayerStatusData> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(36), PlayerStatusData::uuid,
            ByteBufCodecs.stringUtf8(16), PlayerStatusData::name,
            ByteBufCodecs.BOOL, PlayerStatusData::online,
            ByteBufCodecs.VAR_LONG, PlayerStatusData::lastSeen,
            ByteBufCodecs.stringUtf8(64), PlayerStatusData::statusCode,
            PlayerStatusData::new);
}
