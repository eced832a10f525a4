/*
 * Describes one archived snapshot as a history row. It has its own codec so
 * ClearLagHistorySyncPayload can send a list of them, and it is not a packet on its own.
 */
package net.teldania.modtools.clearlag.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.teldania.modtools.network.NetworkValidation;

public record ClearLagHistoryEntryData(
        String id,
        long createdAtMillis,
        int itemCount,
        int stackCount,
        int omittedStacks,
        boolean forced,
        long sizeBytes) {
    public static final StreamCodec<ByteBuf, ClearLagHistoryEntryData> STREAM_CODEC = StreamCodec.of(
            ClearLagHistoryEntryData::encode,
            ClearLagHistoryEntryData::decode
    );

    private static void encode(ByteBuf buffer, ClearLagHistoryEntryData value) {
        // The write order is id, creation time, item, stack and omitted counts, forced flag, then
        // size; decode must read in exactly this order.
        ByteBufCodecs.stringUtf8(NetworkValidation.MAX_SNAPSHOT_ID_LENGTH).encode(buffer, value.id);
        buffer.writeLong(value.createdAtMillis);
        ByteBufCodecs.VAR_INT.encode(buffer, value.itemCount);
        ByteBufCodecs.VAR_INT.encode(buffer, value.stackCount);
        ByteBufCodecs.VAR_INT.encode(buffer, value.omittedStacks);
        buffer.writeBoolean(value.forced);
        // Size uses VarLong while creation time uses a fixed long, so the two long fields have
        // different wire encodings.
        ByteBufCodecs.VAR_LONG.encode(buffer, value.sizeBytes);
    }

    private static ClearLagHistoryEntryData decode(ByteBuf buffer) {
        // Java evaluates constructor arguments left to right, which keeps these reads in the
        // encode order.
        return new ClearLagHistoryEntryData(
                ByteBufCodecs.stringUtf8(NetworkValidation.MAX_SNAPSHOT_ID_LENGTH).decode(buffer),
                buffer.readLong(),
                ByteBufCodecs.VAR_INT.decode(buffer),
                ByteBufCodecs.VAR_INT.decode(buffer),
                ByteBufCodecs.VAR_INT.decode(buffer),
                buffer.readBoolean(),
                ByteBufCodecs.VAR_LONG.decode(buffer)
        );
    }
}
