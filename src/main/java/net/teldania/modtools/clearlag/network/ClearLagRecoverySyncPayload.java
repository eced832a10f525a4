/*
 * Server-to-client sync of one recovery page together with the snapshot's summary: generation,
 * creation time, counts, the forced flag and paging. sendRecoverySyncTo builds it, and the client
 * handler passes it to ClearLagClientNetworking.handleRecoverySync. Encoding is written by hand,
 * so encode and decode must keep the same field order; adding a field means changing both at the
 * same spot. The slot list is the only part with a size limit.
 */
package net.teldania.modtools.clearlag.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.teldania.modtools.network.NetworkValidation;

public record ClearLagRecoverySyncPayload(
        long generation,
        long createdAtMillis,
        int itemCount,
        int omittedStacks,
        boolean forced,
        int stackCount,
        int page,
        int totalPages,
        List<ClearLagRecoverySlotData> slots
) implements CustomPacketPayload {
    public static final Type<ClearLagRecoverySyncPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("modtools", "clearlag_recovery_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ClearLagRecoverySyncPayload> STREAM_CODEC =
            StreamCodec.of(ClearLagRecoverySyncPayload::encode, ClearLagRecoverySyncPayload::decode);

    /**
     * Writes the fields in record order, with longs and ints as variable-length numbers, followed
     * by the slot list.
     */
    private static void encode(RegistryFriendlyByteBuf buffer, ClearLagRecoverySyncPayload payload) {
        buffer.writeVarLong(payload.generation);
        buffer.writeVarLong(payload.createdAtMillis);
        buffer.writeVarInt(payload.itemCount);
        buffer.writeVarInt(payload.omittedStacks);
        buffer.writeBoolean(payload.forced);
        buffer.writeVarInt(payload.stackCount);
        buffer.writeVarInt(payload.page);
        buffer.writeVarInt(payload.totalPages);
        // The list codec is capped at MAX_CLEARLAG_RECOVERY_PAGE_STACKS; a page with more slots
        // fails to encode instead of being truncated.
        ClearLagRecoverySlotData.STREAM_CODEC.apply(ByteBufCodecs.list(NetworkValidation.MAX_CLEARLAG_RECOVERY_PAGE_STACKS)).encode(buffer, payload.slots);
    }

    /**
     * Reads exactly the order written by encode; a slot count above the cap makes decoding fail.
     */
    private static ClearLagRecoverySyncPayload decode(RegistryFriendlyByteBuf buffer) {
        long generation = buffer.readVarLong();
        long createdAtMillis = buffer.readVarLong();
        int itemCount = buffer.readVarInt();
        int omittedStacks = buffer.readVarInt();
        boolean forced = buffer.readBoolean();
        int stackCount = buffer.readVarInt();
        int page = buffer.readVarInt();
        int totalPages = buffer.readVarInt();
        List<ClearLagRecoverySlotData> slots = ClearLagRecoverySlotData.STREAM_CODEC.apply(ByteBufCodecs.list(NetworkValidation.MAX_CLEARLAG_RECOVERY_PAGE_STACKS)).decode(buffer);
        return new ClearLagRecoverySyncPayload(generation, createdAtMillis, itemCount, omittedStacks, forced, stackCount, page, totalPages, slots);
    }

    @Override
    public Type<ClearLagRecoverySyncPayload> type() {
        return TYPE;
    }
}
