package net.teldania.modtools.clearlag.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.teldania.modtools.network.NetworkValidation;

/**
 * Asks for one page of an archived snapshot. The id is limited to 32 characters (MAX_SNAPSHOT_ID_LENGTH),
 * so a longer id fails to encode. This codec does not range-check page.
 */
public record ClearLagArchivedRecoveryRequestPayload(String snapshotId, int page) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ClearLagArchivedRecoveryRequestPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("modtools", "clearlag_archived_recovery_request"));

    public static final StreamCodec<ByteBuf, ClearLagArchivedRecoveryRequestPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.stringUtf8(NetworkValidation.MAX_SNAPSHOT_ID_LENGTH),
                    ClearLagArchivedRecoveryRequestPayload::snapshotId,
                    ByteBufCodecs.VAR_INT,
                    ClearLagArchivedRecoveryRequestPayload::page,
                    ClearLagArchivedRecoveryRequestPayload::new
            );

    @Override
    public CustomPacketPayload.Type<ClearLagArchivedRecoveryRequestPayload> type() {
        return TYPE;
    }
}
