/*
 * Defines the client-to-server packet that asks for a dashboard action, carrying the action plus
 * three free-form strings whose meaning depends on the action.
 */
package net.teldania.modtools.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record GuiActionPayload(
	GuiAction action,
	String arg1,
	String arg2,
	String arg3
) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<GuiActionPayload> TYPE = new CustomPacketPayload.Type<>(
		Identifier.fromNamespaceAndPath("modtools", "gui_action"));

	/**
	 * The action travels as its enum name, limited to MAX_ACTION_NAME_LENGTH, and is mapped back
	 * with fromNetworkName, so a name the server lacks decodes as UNKNOWN. Each argument is
	 * limited to MAX_MESSAGE_LENGTH.
	 */
	public static final StreamCodec<ByteBuf, GuiActionPayload> STREAM_CODEC = StreamCodec.composite(
		ByteBufCodecs.stringUtf8(NetworkValidation.MAX_ACTION_NAME_LENGTH).map(GuiAction::fromNetworkName, GuiAction::name), GuiActionPayload::action,
		ByteBufCodecs.stringUtf8(NetworkValidation.MAX_MESSAGE_LENGTH), GuiActionPayload::arg1,
		ByteBufCodecs.stringUtf8(NetworkValidation.MAX_MESSAGE_LENGTH), GuiActionPayload::arg2,
		ByteBufCodecs.stringUtf8(NetworkValidation.MAX_MESSAGE_LENGTH), GuiActionPayload::arg3,
		GuiActionPayload::new
	);

	@Override
	public CustomPacketPayload.Type<GuiActionPayload> type() {
		return TYPE;
	}
}
