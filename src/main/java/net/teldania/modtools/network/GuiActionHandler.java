/*
 * Runs client-requested dashboard actions on the server. handle defers to the main thread, drops
 * requests that do not come from a server player, checks the action's permission node, then passes
 * the payload's string arguments to one helper per action. Each helper validates its arguments,
 * calls the owning service and reports failures back through ModToolsNetworking.sendResult.
 * Helpers that change what the dashboard shows also resend that state with a sync packet, so the
 * client's view follows the server.
 */
package net.teldania.modtools.network;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.teldania.modtools.automessages.AutoMessage;
import net.teldania.modtools.automessages.AutoMessagesConfig;
import net.teldania.modtools.automessages.network.AutoMessagesNetworking;
import net.teldania.modtools.broadcast.BroadcastService;
import net.teldania.modtools.clearlag.ClearLagScheduler;
import net.teldania.modtools.clearlag.ClearLagService;
import net.teldania.modtools.clearlag.network.ClearLagNetworking;
import net.teldania.modtools.config.ReloadManager;
import net.teldania.modtools.permission.PermissionUtil;

public final class GuiActionHandler {
	private GuiActionHandler() {}

	public static void handle(GuiActionPayload payload, IPayloadContext context) {
		// The body is queued on the main thread through the payload context, so game state is only
		// touched there and not on the network thread.
		context.enqueueWork(() -> {
			Player player = context.player();
			// A null or non-server player ends the request with no reply at all.
			if (!(player instanceof ServerPlayer serverPlayer)) {
				return;
			}

			GuiAction action = payload.action();
			CommandSourceStack source = serverPlayer.createCommandSourceStack();
			// The node comes from the enum constant, so a denied request never reaches the switch
			// and gets an action_denied result instead.
			if (!PermissionUtil.hasPermission(source, action.permissionNode())) {
				ModToolsNetworking.sendResult(serverPlayer, false,
					Component.translatable("error.modtools.permission.action_denied"));
				return;
			}

			switch (action) {
				case RELOAD -> handleReload(serverPlayer);
				case ADD_AUTO_MESSAGE -> handleAddAutoMessage(serverPlayer, payload.arg1());
				case REMOVE_AUTO_MESSAGE -> handleRemoveAutoMessage(serverPlayer, payload.arg1());
				case SEND_BROADCAST -> handleSendBroadcast(serverPlayer, payload.arg1(), payload.arg2());
				case FORCE_CLEARLAG -> handleForceClearLag(serverPlayer);
				case TELEPORT_TO_CLEARLAG_SOURCE -> handleTeleportToClearLagSource(serverPlayer, payload.arg1(), payload.arg2());
				// UNKNOWN does nothing and sends no result packet.
				case UNKNOWN -> {
				}
			}
		});
	}

	private static void handleReload(ServerPlayer player) {
		ReloadManager.ReloadResult result = ReloadManager.reloadAll();
		// The success flag and the message both follow complete(); for example, 3 of 4 reloads
		// succeeding sends false with the partial message and the numbers 3 and 4.
		ModToolsNetworking.sendResult(player, result.complete(),
			result.complete()
				? Component.translatable("command.modtools.reload.success", result.successes(), result.total())
				: Component.translatable("command.modtools.reload.partial", result.successes(), result.total()));
	}

	private static void handleAddAutoMessage(ServerPlayer player, String text) {
		// Blank text such as "   " is refused before the config is touched.
		if (text.isBlank()) {
			ModToolsNetworking.sendResult(player, false, Component.translatable("error.modtools.message.empty"));
			return;
		}

		if (!AutoMessagesConfig.addMessage(new AutoMessage(text))) {
			ModToolsNetworking.sendResult(player, false, Component.translatable("error.modtools.automessages.add_failed"));
			return;
		}

		ModToolsNetworking.sendResult(player, true, Component.translatable("message.modtools.automessages.added"));
		// The sync is sent only after a successful add, so the client's list then shows the new
		// entry.
		AutoMessagesNetworking.sendSyncTo(player);
	}

	private static void handleRemoveAutoMessage(ServerPlayer player, String indexText) {
		final int index;
		try {
			// arg1 carries the index as decimal text: "2" is passed on to removeMessage, while
			// "two" is rejected here.
			index = Integer.parseInt(indexText);
		} catch (NumberFormatException e) {
			ModToolsNetworking.sendResult(player, false, Component.translatable("error.modtools.automessages.invalid_index"));
			return;
		}

		if (!AutoMessagesConfig.removeMessage(index)) {
			ModToolsNetworking.sendResult(player, false, Component.translatable("error.modtools.automessages.not_found"));
			// A not-found index still resyncs, giving the client the server's current list after
			// the rejection.
			AutoMessagesNetworking.sendSyncTo(player);
			return;
		}

		ModToolsNetworking.sendResult(player, true, Component.translatable("message.modtools.automessages.removed"));
		AutoMessagesNetworking.sendSyncTo(player);
	}

	private static void handleSendBroadcast(ServerPlayer player, String destination, String message) {
		// Blank and over-long messages are rejected before the destination is parsed, so their
		// errors win over an invalid destination.
		if (message.isBlank()) {
			ModToolsNetworking.sendResult(player, false, Component.translatable("error.modtools.message.empty"));
			return;
		}
		if (!NetworkValidation.hasLengthAtMost(message, NetworkValidation.MAX_MESSAGE_LENGTH)) {
			ModToolsNetworking.sendResult(player, false,
				Component.translatable("error.modtools.message.too_long", NetworkValidation.MAX_MESSAGE_LENGTH));
			return;
		}

		final BroadcastService.Channel channel;
		try {
			// arg1 names the channel, and an unknown name surfaces as IllegalArgumentException,
			// which is turned into an error result.
			channel = BroadcastService.Channel.parse(destination);
		} catch (IllegalArgumentException e) {
			ModToolsNetworking.sendResult(player, false, Component.translatable("error.modtools.broadcast.invalid_destination"));
			return;
		}

		// Only a failed broadcast is reported; a successful one sends no result packet.
		if (!BroadcastService.broadcast(player.level().getServer(), channel, message)) {
			ModToolsNetworking.sendResult(player, false, Component.translatable("error.modtools.broadcast.send_failed"));
		}
	}

	private static void handleForceClearLag(ServerPlayer player) {
		// The clear is forced first and the status sync follows, so only the requester receives
		// the updated state and no result packet is sent.
		ClearLagScheduler.forceNow(player.level().getServer());
		ClearLagNetworking.sendStatusSyncTo(player);
	}

	private static void handleTeleportToClearLagSource(ServerPlayer player, String dimension, String coords) {
		// arg2 must be three comma-separated integers: "10,64,-3" gives x=10, y=64, z=-3, while
		// "10,64" fails the count check and "10, 64, 3" fails parsing because of the spaces.
		String[] parts = coords.split(",");
		if (parts.length != 3) {
			ModToolsNetworking.sendResult(player, false, Component.translatable("error.modtools.clearlag.invalid_location"));
			return;
		}

		final int x;
		final int y;
		final int z;
		try {
			x = Integer.parseInt(parts[0]);
			y = Integer.parseInt(parts[1]);
			z = Integer.parseInt(parts[2]);
		} catch (NumberFormatException e) {
			ModToolsNetworking.sendResult(player, false, Component.translatable("error.modtools.clearlag.invalid_location"));
			return;
		}

		// arg1 is the dimension id, and a false return from teleportTo is reported as a missing
		// dimension.
		if (!ClearLagService.teleportTo(player, dimension, x, y, z)) {
			ModToolsNetworking.sendResult(player, false, Component.translatable("error.modtools.clearlag.dimension_missing"));
		}
	}
}
