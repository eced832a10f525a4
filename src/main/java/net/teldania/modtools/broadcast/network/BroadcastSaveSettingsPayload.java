/*
 * Client-to-server request to replace the broadcast configuration with a prefix, a sound id and
 * two duration labels. The durations travel as unparsed text, and BroadcastConfig.applySettings on
 * the server turns them into settings. Each string is capped by a NetworkValidation limit, which
 * the server handler checks again before applying anything.
 */
package net.teldania.modtools.broadcast.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.teldania.modtools.network.NetworkValidation;

/** Solicitud cliente -> servidor para guardar la configuracion de broadcast (requiere permiso). */
public record BroadcastSaveSettingsPayload(String prefix, String sound, String actionBarSecondsText, String titleSecondsText)
    implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<BroadcastSaveSettingsPayload> TYPE =
        new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("modtools", "broadcast_save_settings"));
    /**
     * The codec order must match the record's component order, because composite passes the
     * decoded values to the constructor by position.
     */
    public static final StreamCodec<ByteBuf, BroadcastSaveSettingsPayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.stringUtf8(NetworkValidation.MAX_PREFIX_LENGTH),
        BroadcastSaveSettingsPayload::prefix,
        ByteBufCodecs.stringUtf8(NetworkValidation.MAX_SOUND_ID_LENGTH),
        BroadcastSaveSettingsPayload::sound,
        ByteBufCodecs.stringUtf8(NetworkValidation.MAX_DURATION_LABEL_LENGTH),
        BroadcastSaveSettingsPayload::actionBarSecondsText,
        ByteBufCodecs.stringUtf8(NetworkValidation.MAX_DURATION_LABEL_LENGTH),
        BroadcastSaveSettingsPayload::titleSecondsText,
        BroadcastSaveSettingsPayload::new
    );

    @Override
    public Type<BroadcastSaveSettingsPayload> type() {
        return TYPE;
    }
}
