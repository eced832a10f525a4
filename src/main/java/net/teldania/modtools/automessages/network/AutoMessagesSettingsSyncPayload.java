/*
 * Server-to-client record with the current settings and the milliseconds left until the next auto
 * message. It is sent in reply to a settings request and after each save that gets past the
 * permission and length checks.
 */
package net.teldania.modtools.automessages.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.teldania.modtools.network.NetworkValidation;

public record AutoMessagesSettingsSyncPayload(String prefix, String intervalLabel, String sound, String displaySecondsLabel, long remainingMillis, boolean randomOrder) implements CustomPacketPayload {

    public static final Type<AutoMessagesSettingsSyncPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("modtools", "auto_messages_settings_sync"));

    /**
     * The wire order matches the record: four capped UTF-8 strings, a variable-length long for the
     * remaining time, then a boolean, rebuilt in the same order. A string over its cap fails
     * encoding or decoding. Players without the permission receive blank strings, 0 and false.
     */
    public static final StreamCodec<ByteBuf, AutoMessagesSettingsSyncPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(NetworkValidation.MAX_PREFIX_LENGTH), AutoMessagesSettingsSyncPayload::prefix,
            ByteBufCodecs.stringUtf8(NetworkValidation.MAX_DURATION_LABEL_LENGTH), AutoMessagesSettingsSyncPayload::intervalLabel,
            ByteBufCodecs.stringUtf8(NetworkValidation.MAX_SOUND_ID_LENGTH), AutoMessagesSettingsSyncPayload::sound,
            ByteBufCodecs.stringUtf8(NetworkValidation.MAX_DURATION_LABEL_LENGTH), AutoMessagesSettingsSyncPayload::displaySecondsLabel,
            ByteBufCodecs.VAR_LONG, AutoMessagesSettingsSyncPayload::remainingMillis,
            ByteBufCodecs.BOOL, AutoMessagesSettingsSyncPayload::randomOrder,
            AutoMessagesSettingsSyncPayload::new
    );

    @Override
    public Type<AutoMessagesSettingsSyncPayload> type() {
        return TYPE;
    }
}
