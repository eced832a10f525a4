/*
 * Asks to take one slot from a page of an archived snapshot, identified by snapshot id, slot index
 * and page number.
 */
package net.teldania.modtools.clearlag.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.teldania.modtools.network.NetworkValidation;

public record ClearLagArchivedRecoveryTakePayload(String snapshotId, int slotIndex, int page) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ClearLagArchivedRecoveryTakePayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("modtools", "clearlag_archived_recovery_take"));

    /**
     * Fields are written in the order listed: first the id as a UTF-8 string capped at
     * MAX_SNAPSHOT_ID_LENGTH, then slotIndex and page as VarInts. The codec places no bounds on
     * either number, so a negative slot or page still decodes unchanged.
     */
    public static final StreamCodec<ByteBuf, ClearLagArchivedRecoveryTakePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.stringUtf8(NetworkValidation.MAX_SNAPSHOT_ID_LENGTH),
                    ClearLagArchivedRecoveryTakePayload::snapshotId,
                    ByteBufCodecs.VAR_INT,
                    ClearLagArchivedRecoveryTakePayload::slotIndex,
                    ByteBufCodecs.VAR_INT,
                    ClearLagArchivedRecoveryTakePayload::page,
                    ClearLagArchivedRecoveryTakePayload::new
            );

    @Override
    public CustomPacketPayload.Type<ClearLagArchivedRecoveryTakePayload> type() {
        return TYPE;
    }
}
