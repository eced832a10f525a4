/*
 * Carries three clear-lag display settings as one custom network payload under a fixed namespaced
 * type: an interval label, a message prefix and an action-bar flag. The codec writes and reads the
 * fields in declaration order, and both strings are capped at lengths taken from
 * NetworkValidation.
 */
package net.teldania.modtools.clearlag.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.teldania.modtools.network.NetworkValidation;

public record ClearLagSettingsSyncPayload(String intervalLabel, String prefix, boolean useActionBar)
        implements CustomPacketPayload {

    public static final Type<ClearLagSettingsSyncPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("modtools", "clearlag_settings_sync"));

    /**
     * The order of the pairs here is the wire order, so reordering them breaks decoding between
     * peers. A string over its cap makes encoding or decoding throw rather than being cut short.
     */
    public static final StreamCodec<ByteBuf, ClearLagSettingsSyncPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.stringUtf8(NetworkValidation.MAX_DURATION_LABEL_LENGTH),
                    ClearLagSettingsSyncPayload::intervalLabel,
                    ByteBufCodecs.stringUtf8(NetworkValidation.MAX_PREFIX_LENGTH),
                    ClearLagSettingsSyncPayload::prefix,
                    ByteBufCodecs.BOOL,
                    ClearLagSettingsSyncPayload::useActionBar,
                    ClearLagSettingsSyncPayload::new);

    @Override
    public Type<ClearLagSettingsSyncPayload> type() {
        return TYPE;
    }
}
