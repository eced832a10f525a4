/*
 * Returns one page of clear-lag history: the page position, the total snapshot count, the
 * archive's current and maximum size in bytes, and that page's entries, each encoded by
 * ClearLagHistoryEntryData.
 */
package net.teldania.modtools.clearlag.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.teldania.modtools.network.NetworkValidation;

public record ClearLagHistorySyncPayload(
        int page,
        int totalPages,
        int totalSnapshots,
        long archiveSizeBytes,
        long archiveMaxBytes,
        List<ClearLagHistoryEntryData> entries) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ClearLagHistorySyncPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("modtools", "clearlag_history_sync"));

    /**
     * Fields are encoded in record order: three VarInts, two VarLongs, then the entry list. The
     * list codec writes its length first and fails on encode or decode above
     * MAX_CLEARLAG_HISTORY_ENTRIES entries, which bounds a page's size whatever the page numbers
     * say.
     */
    public static final StreamCodec<ByteBuf, ClearLagHistorySyncPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT,
                    ClearLagHistorySyncPayload::page,
                    ByteBufCodecs.VAR_INT,
                    ClearLagHistorySyncPayload::totalPages,
                    ByteBufCodecs.VAR_INT,
                    ClearLagHistorySyncPayload::totalSnapshots,
                    ByteBufCodecs.VAR_LONG,
                    ClearLagHistorySyncPayload::archiveSizeBytes,
                    ByteBufCodecs.VAR_LONG,
                    ClearLagHistorySyncPayload::archiveMaxBytes,
                    ClearLagHistoryEntryData.STREAM_CODEC.apply(ByteBufCodecs.list(NetworkValidation.MAX_CLEARLAG_HISTORY_ENTRIES)),
                    ClearLagHistorySyncPayload::entries,
                    ClearLagHistorySyncPayload::new
            );

    @Override
    public CustomPacketPayload.Type<ClearLagHistorySyncPayload> type() {
        return TYPE;
    }
}
