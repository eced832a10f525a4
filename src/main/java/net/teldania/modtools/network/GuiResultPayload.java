/*
 * Defines the server-to-client packet that reports whether a dashboard action succeeded, together
 * with a chat component to show; ModToolsNetworking.sendResult builds it and hands it out.
 */
package net.teldania.modtools.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record GuiResultPayload(
	boolean success,
	Component message
) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<GuiResultPayload> TYPE = new CustomPacketPayload.Type<>(
		Identifier.fromNamespaceAndPath("modtools", "gui_result"));

	/**
	 * The message uses the context-free component codec, which works on a plain ByteBuf, so
	 * encoding and decoding need no registry access.
	 */
	public static final StreamCodec<ByteBuf, GuiResultPayload> STREAM_CODEC = StreamCodec.composite(
		ByteBufCodecs.BOOL, GuiResultPayload::success,
		ComponentSerialization.TRUSTED_CONTEXT_FREE_STREAM_CODEC, GuiResultPayload::message,
		GuiResultPayload::new
	);

	@Override
	public CustomPacketPayload.Type<GuiResultPayload> type() {
		return TYPE;
	}
}
