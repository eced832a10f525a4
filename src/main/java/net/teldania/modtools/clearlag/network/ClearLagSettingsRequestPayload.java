/*
 * Client-to-server request for the current ClearLag settings with no fields; the unit codec writes
 * no bytes and decodes every packet to the same shared instance.
 */
package net.teldania.modtools.clearlag.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ClearLagSettingsRequestPayload() implements CustomPacketPayload {
    public static final Type<ClearLagSettingsRequestPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("modtools", "clearlag_settings_request"));

    public static final StreamCodec<ByteBuf, ClearLagSettingsRequestPayload> STREAM_CODEC =
            StreamCodec.unit(new ClearLagSettingsRequestPayload());

    @Override
    public Type<ClearLagSettingsRequestPayload> type() {
        return TYPE;
    }
}
