/*
 * Defines the empty server-to-client packet that tells the client to open the dashboard.
 */
package net.teldania.modtools.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record OpenDashboardPayload() implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<OpenDashboardPayload> TYPE = new CustomPacketPayload.Type<>(
		Identifier.fromNamespaceAndPath("modtools", "open_dashboard"));

	/**
	 * The record has no fields, so the unit codec writes no bytes and always decodes to this one
	 * shared instance.
	 */
	public static final StreamCodec<ByteBuf, OpenDashboardPayload> STREAM_CODEC = StreamCodec.unit(new OpenDashboardPayload());

	@Override
	public Type<OpenDashboardPayload> type() {
		return TYPE;
	}
}
