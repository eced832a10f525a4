/*
 * Carries one page of an archived recovery snapshot: snapshot metadata, the page position and up
 * to MAX_CLEARLAG_RECOVERY_PAGE_STACKS slot entries. It uses a hand-written encode and decode pair
 * on a RegistryFriendlyByteBuf. The buffer carries no field names, so the two methods must keep
 * exactly the same field order and types.
 */
package net.teldania.modtools.clearlag.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.teldania.modtools.network.NetworkValidation;

public record ClearLagArchivedRecoverySyncPayload(
        String snapshotId,
        long createdAtMillis,
        int itemCount,
        int omittedStacks,
        boolean forced,
        int stackCount,
        int page,
        int totalPages,
        List<ClearLagRecoverySlotData> slots) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ClearLagArchivedRecoverySyncPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("modtools", "clearlag_archived_recovery_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ClearLagArchivedRecoverySyncPayload> STREAM_CODEC =
            StreamCodec.of(
                    ClearLagArchivedRecoverySyncPayload::encode,
                    ClearLagArchivedRecoverySyncPayload::decode
            );

    private static void encode(RegistryFriendlyByteBuf buffer, ClearLagArchivedRecoverySyncPayload payload) {
        // The snapshot id is capped at MAX_SNAPSHOT_ID_LENGTH here and on read, so an overlong id
        // fails to encode and an overlong one on the wire fails to decode.
        buffer.writeUtf(payload.snapshotId(), NetworkValidation.MAX_SNAPSHOT_ID_LENGTH);
        // Creation time is a fixed eight-byte long. The counts and page numbers that follow are
        // VarInts that are not range-checked here.
        buffer.writeLong(payload.createdAtMillis());
        buffer.writeVarInt(payload.itemCount());
        buffer.writeVarInt(payload.omittedStacks());
        buffer.writeBoolean(payload.forced());
        buffer.writeVarInt(payload.stackCount());
        buffer.writeVarInt(payload.page());
        buffer.writeVarInt(payload.totalPages());
        // The list codec writes a count before the slots and rejects more than
        // MAX_CLEARLAG_RECOVERY_PAGE_STACKS entries. decode builds the same codec with the same
        // cap, so both ends agree on the limit.
        ClearLagRecoverySlotData.STREAM_CODEC.apply(ByteBufCodecs.list(NetworkValidation.MAX_CLEARLAG_RECOVERY_PAGE_STACKS)).encode(buffer, payload.slots());
    }

    private static ClearLagArchivedRecoverySyncPayload decode(RegistryFriendlyByteBuf buffer) {
        String snapshotId = buffer.readUtf(NetworkValidation.MAX_SNAPSHOT_ID_LENGTH);
        long createdAtMillis = buffer.readLong();
        int itemCount = buffer.readVarInt();
        int omittedStacks = buffer.readVarInt();
        boolean forced = buffer.readBoolean();
        int stackCount = buffer.readVarInt();
        int page = buffer.readVarInt();
        int totalPages = buffer.readVarInt();
        List<ClearLagRecoverySlotData> slots = ClearLagRecoverySlotData.STREAM_CODEC.apply(ByteBufCodecs.list(NetworkValidation.MAX_CLEARLAG_RECOVERY_PAGE_STACKS)).decode(buffer);
        return new ClearLagArchivedRecoverySyncPayload(
                snapshotId,
                createdAtMillis,
                itemCount,
                omittedStacks,
                forced,
                stackCount,
                page,
                totalPages,
                slots
        );
    }

    @Override
    public CustomPacketPayload.Type<ClearLagArchivedRecoverySyncPayload> type() {
        return TYPE;
    }
}
