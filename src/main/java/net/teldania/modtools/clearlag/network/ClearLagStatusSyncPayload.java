/*
 * Carries a clear-lag status snapshot: the milliseconds remaining and an item count. Both fields
 * go on the wire in that order as variable-length numbers.
 */
package net.teldania.modtools.clearlag.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ClearLagStatusSyncPayload(long remainingMillis, int itemCount) implements CustomPacketPayload {

    public static final Type<ClearLagStatusSyncPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("modtools", "clearlag_status_sync"));

    /**
     * VAR_LONG keeps typical countdown values short; for example, 60000 ms encodes in three bytes.
     * A negative remaining time still encodes, but it takes the full ten bytes, and a negative
     * count takes five.
     */
    public static final StreamCodec<ByteBuf, ClearLagStatusSyncPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_LONG,
                    ClearLagStatusSyncPayload::remainingMillis,
                    ByteBufCodecs.VAR_INT,
                    ClearLagStatusSyncPayload::itemCount,
                    ClearLagStatusSyncPayload::new);

    @Override
    public Type<ClearLagStatusSyncPayload> type() {
        return TYPE;
    }
}
