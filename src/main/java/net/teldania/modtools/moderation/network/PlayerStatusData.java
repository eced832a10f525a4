/*
 * Identity and current state of a searched player: the UUID as a string, the resolved name,
 * whether they are online, last-seen time, and a status code taken from SanctionOverview. An empty
 * result sends an empty UUID and status code, lastSeen 0 and online false.
 */
package net.teldania.modtools.moderation.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.teldania.modtools.network.NetworkValidation;

public record PlayerStatusData(String uuid, String name, boolean online, long lastSeen, String statusCode) {
    public static final StreamCodec<ByteBuf, PlayerStatusData> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(NetworkValidation.MAX_UUID_LENGTH), PlayerStatusData::uuid,
            ByteBufCodecs.stringUtf8(NetworkValidation.MAX_PLAYER_NAME_LENGTH), PlayerStatusData::name,
            ByteBufCodecs.BOOL, PlayerStatusData::online,
            ByteBufCodecs.VAR_LONG, PlayerStatusData::lastSeen,
            ByteBufCodecs.stringUtf8(NetworkValidation.MAX_STATUS_LENGTH), PlayerStatusData::statusCode,
            PlayerStatusData::new);
}
