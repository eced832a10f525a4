/*
 * Server-to-client copy of the broadcast configuration, sent in answer to a settings request and
 * after every save attempt from a permitted player. Players without the permission get the same
 * packet with all four strings empty. The duration labels are carried as text, and every field
 * uses the same length limit as in BroadcastSaveSettingsPayload.
 */
package net.teldania.modtools.broadcast.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.teldania.modtools.network.NetworkValidation;

/**
 * Configuracion de broadcast del servidor enviada al cliente.
 * Los segundos se envian como texto.
 */
public record BroadcastSettingsSyncPayload(String prefix, String sound, String actionBarSecondsLabel, String titleSecondsLabel)
    implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<BroadcastSettingsSyncPayload> TYPE =
        new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("modtools", "broadcast_settings_sync"));
    /**
     * Decoding follows the record's component order; the two duration labels share one limit.
     */
    public static final StreamCodec<ByteBuf, BroadcastSettingsSyncPayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.stringUtf8(NetworkValidation.MAX_PREFIX_LENGTH),
        BroadcastSettingsSyncPayload::prefix,
        ByteBufCodecs.stringUtf8(NetworkValidation.MAX_SOUND_ID_LENGTH),
        BroadcastSettingsSyncPayload::sound,
        ByteBufCodecs.stringUtf8(NetworkValidation.MAX_DURATION_LABEL_LENGTH),
        BroadcastSettingsSyncPayload::actionBarSecondsLabel,
        ByteBufCodecs.stringUtf8(NetworkValidation.MAX_DURATION_LABEL_LENGTH),
        BroadcastSettingsSyncPayload::titleSecondsLabel,
        BroadcastSettingsSyncPayload::new
    );

    @Override
    public Type<BroadcastSettingsSyncPayload> type() {
        return TYPE;
    }
}
