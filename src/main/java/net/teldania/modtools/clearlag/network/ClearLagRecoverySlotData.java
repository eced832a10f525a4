/*
 * One recovered slot on the wire: index is the slot's position in the snapshot, which take
 * requests send back, and the stack uses the optional codec, so empty stacks encode without error.
 */
package net.teldania.modtools.clearlag.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

public record ClearLagRecoverySlotData(int index, ItemStack stack) {
    public static final StreamCodec<RegistryFriendlyByteBuf, ClearLagRecoverySlotData> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ClearLagRecoverySlotData::index,
            ItemStack.OPTIONAL_STREAM_CODEC, ClearLagRecoverySlotData::stack,
            ClearLagRecoverySlotData::new
    );
}
