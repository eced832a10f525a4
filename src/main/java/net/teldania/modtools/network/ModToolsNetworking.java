/*
 * Registers the mod's three payloads with NeoForge under the shared protocol version and offers
 * server-side helpers to send them. GuiActionPayload goes from client to server and is handled by
 * GuiActionHandler. GuiResultPayload and OpenDashboardPayload go from server to client and are
 * forwarded to GuiClientNetworking on the client's main thread.
 */
package net.teldania.modtools.network;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.teldania.modtools.client.GuiClientNetworking;

@EventBusSubscriber(modid = "modtools")
public final class ModToolsNetworking {
	private ModToolsNetworking() {}

	@SubscribeEvent
	public static void onRegisterPayloadHandlers(RegisterPayloadHandlersEvent event) {
		// The version from ModToolsProtocol is what the registrar compares between the two sides
		// for these payloads.
		PayloadRegistrar registrar = event.registrar(ModToolsProtocol.VERSION);

		registrar.playToServer(
			GuiActionPayload.TYPE,
			GuiActionPayload.STREAM_CODEC,
			GuiActionHandler::handle
		);

		registrar.playToClient(
			GuiResultPayload.TYPE,
			GuiResultPayload.STREAM_CODEC,
			ModToolsNetworking::handleResultOnClient
		);

		registrar.playToClient(
			OpenDashboardPayload.TYPE,
			OpenDashboardPayload.STREAM_CODEC,
			ModToolsNetworking::handleOpenDashboardOnClient
		);
	}

	public static void sendOpenDashboard(ServerPlayer player) {
		PacketDistributor.sendToPlayer(player, new OpenDashboardPayload());
	}

	public static void sendResult(ServerPlayer player, boolean success, Component message) {
		PacketDistributor.sendToPlayer(player, new GuiResultPayload(success, message));
	}

	private static void handleResultOnClient(GuiResultPayload payload, IPayloadContext context) {
		// The handler only queues work, so the client GUI code runs on the main thread instead of
		// the network thread.
		context.enqueueWork(() -> GuiClientNetworking.handleResult(payload));
	}

	private static void handleOpenDashboardOnClient(OpenDashboardPayload payload, IPayloadContext context) {
		context.enqueueWork(GuiClientNetworking::openDashboard);
	}
}
