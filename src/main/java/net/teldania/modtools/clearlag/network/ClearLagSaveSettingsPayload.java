/*
 * Client-to-server ClearLag settings update carrying the interval as a text label, the message
 * prefix, and whether to use the action bar. Both strings are length-capped on the wire by
 * NetworkValidation limits, so an over-long label or prefix fails to encode or decode instead of
 * being cut short.
 */
package net.teldania.modtools.clearlag.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.teldania.modtools.network.NetworkValidation;

public record ClearLagSaveSettingsPayload(
        String intervalLabel,
        String prefix,
        boolean useActionBar
) implements CustomPacketPayload {
    public static final Type<ClearLagSaveSettingsPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("modtools", "clearlag_save_settings"));

    /**
     * Field order on the wire is label, prefix, flag; each stringUtf8 limit applies in both
     * directions.
     */
    public static final StreamCodec<ByteBuf, ClearLagSaveSettingsPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(NetworkValidation.MAX_DURATION_LABEL_LENGTH), ClearLagSaveSettingsPayload::intervalLabel,
            ByteBufCodecs.stringUtf8(NetworkValidation.MAX_PREFIX_LENGTH), ClearLagSaveSettingsPayload::prefix,
            ByteBufCodecs.BOOL, ClearLagSaveSettingsPayload::useActionBar,
            ClearLagSaveSettingsPayload::new
    );

    @Override
    public Type<ClearLagSaveSettingsPayload> type() {
        return TYPE;
    }
}
