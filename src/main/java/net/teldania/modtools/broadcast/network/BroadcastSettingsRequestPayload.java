/*
 * Empty client-to-server marker asking for the current broadcast settings. The unit codec writes
 * no bytes and always decodes to one shared instance; the server answers with a
 * BroadcastSettingsSyncPayload.
 */
package net.teldania.modtools.broadcast.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Solicitud cliente -> servidor de la configuracion actual de broadcast. */
public record BroadcastSettingsRequestPayload() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<BroadcastSettingsRequestPayload> TYPE =
        new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("modtools", "broadcast_settings_request"));
    public static final StreamCodec<ByteBuf, BroadcastSettingsRequestPayload> STREAM_CODEC =
        StreamCodec.unit(new BroadcastSettingsRequestPayload());

    @Override
    public Type<BroadcastSettingsRequestPayload> type() {
        return TYPE;
    }
}
