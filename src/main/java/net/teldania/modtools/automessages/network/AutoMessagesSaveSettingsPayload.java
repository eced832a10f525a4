/*
 * Client-to-server record carrying the settings to save: the prefix, the interval text, the sound
 * id, the display-seconds text and the random-order flag.
 */
package net.teldania.modtools.automessages.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.teldania.modtools.network.NetworkValidation;

public record AutoMessagesSaveSettingsPayload(String prefix, String intervalLabel, String sound, String displaySecondsText, boolean randomOrder) implements CustomPacketPayload {

    public static final Type<AutoMessagesSaveSettingsPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("modtools", "auto_messages_save_settings"));

    /**
     * Fields are written in declaration order and read back in that order into the constructor, so
     * both sides rely on this layout. Each string is bounded by its shared cap, so an overlong
     * value fails to encode or decode. The flag is a single boolean.
     */
    public static final StreamCodec<ByteBuf, AutoMessagesSaveSettingsPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(NetworkValidation.MAX_PREFIX_LENGTH), AutoMessagesSaveSettingsPayload::prefix,
            ByteBufCodecs.stringUtf8(NetworkValidation.MAX_DURATION_LABEL_LENGTH), AutoMessagesSaveSettingsPayload::intervalLabel,
            ByteBufCodecs.stringUtf8(NetworkValidation.MAX_SOUND_ID_LENGTH), AutoMessagesSaveSettingsPayload::sound,
            ByteBufCodecs.stringUtf8(NetworkValidation.MAX_DURATION_LABEL_LENGTH), AutoMessagesSaveSettingsPayload::displaySecondsText,
            ByteBufCodecs.BOOL, AutoMessagesSaveSettingsPayload::randomOrder,
            AutoMessagesSaveSettingsPayload::new
    );

    @Override
    public Type<AutoMessagesSaveSettingsPayload> type() {
        return TYPE;
    }
}
