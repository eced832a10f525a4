/*
 * Registers the four broadcast packet types and holds both their client-side senders and their
 * server-side handlers. A settings request from the screen is answered with a sync. A save is
 * checked for permission and field lengths, applied to BroadcastConfig, answered with a result
 * message and always followed by a fresh sync. Display packets are built on the server for every
 * online player or for one player. Every handler defers its work with enqueueWork rather than
 * running it on the network thread.
 */
package net.teldania.modtools.broadcast.network;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.teldania.modtools.broadcast.BroadcastConfig;
import net.teldania.modtools.broadcast.client.BroadcastClientNetworking;
import net.teldania.modtools.network.ModToolsNetworking;
import net.teldania.modtools.network.NetworkValidation;
import net.teldania.modtools.permission.PermissionUtil;
import net.teldania.modtools.util.LegacyText;

@EventBusSubscriber(modid = "modtools")
public final class BroadcastNetworking {
    private static final String PERMISSION = "modtools.broadcast";

    @SubscribeEvent
    public static void onRegisterPayloadHandlers(RegisterPayloadHandlersEvent event) {
        // All four payloads are registered under version "4".
        PayloadRegistrar registrar = event.registrar("4");
        registrar.playToServer(
            BroadcastSettingsRequestPayload.TYPE,
            BroadcastSettingsRequestPayload.STREAM_CODEC,
            BroadcastNetworking::handleSettingsRequest
        );
        registrar.playToClient(
            BroadcastSettingsSyncPayload.TYPE,
            BroadcastSettingsSyncPayload.STREAM_CODEC,
            BroadcastNetworking::handleSettingsSyncOnClient
        );
        registrar.playToServer(
            BroadcastSaveSettingsPayload.TYPE,
            BroadcastSaveSettingsPayload.STREAM_CODEC,
            BroadcastNetworking::handleSaveSettings
        );
        registrar.playToClient(
            BroadcastDisplayPayload.TYPE,
            BroadcastDisplayPayload.STREAM_CODEC,
            BroadcastNetworking::handleDisplayOnClient
        );
    }

    /**
     * Client side only, since it goes through ClientPacketDistributor; the server answers through
     * handleSettingsRequest.
     */
    public static void sendSettingsRequest() {
        ClientPacketDistributor.sendToServer(new BroadcastSettingsRequestPayload());
    }

    public static void sendSaveSettings(String prefix, String sound, String actionBarSecondsText, String titleSecondsText) {
        ClientPacketDistributor.sendToServer(new BroadcastSaveSettingsPayload(prefix, sound, actionBarSecondsText, titleSecondsText));
    }

    /**
     * A player without the permission still gets a reply, but with every field empty, so no
     * configuration values reach them.
     */
    public static void sendSettingsSyncTo(ServerPlayer player) {
        if (!PermissionUtil.hasPermission(player.createCommandSourceStack(), PERMISSION)) {
            PacketDistributor.sendToPlayer(player, new BroadcastSettingsSyncPayload("", "", "", ""));
            return;
        }
        PacketDistributor.sendToPlayer(player, new BroadcastSettingsSyncPayload(
            BroadcastConfig.prefix(),
            BroadcastConfig.sound(),
            BroadcastConfig.actionBarSecondsLabel(),
            BroadcastConfig.titleSecondsLabel()
        ));
    }

    /**
     * The prefix and message are parsed once, and the same payload goes to each player online at
     * call time. "&f" makes the message start in white; with no players nothing is sent.
     */
    public static void broadcastDisplay(MinecraftServer server, String kind, String messageRaw, int durationTicks) {
        BroadcastDisplayPayload payload = new BroadcastDisplayPayload(
            kind,
            LegacyText.parse(BroadcastConfig.prefix()),
            LegacyText.parse("&f" + messageRaw),
            durationTicks
        );
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            PacketDistributor.sendToPlayer(player, payload);
        }
    }

    /**
     * Parses the current config prefix on every call, unlike the overload below, where the caller
     * supplies finished components.
     */
    public static void sendDisplayTo(ServerPlayer player, String kind, String messageRaw, int durationTicks) {
        PacketDistributor.sendToPlayer(player, new BroadcastDisplayPayload(
            kind, LegacyText.parse(BroadcastConfig.prefix()), LegacyText.parse("&f" + messageRaw), durationTicks));
    }

    public static void sendDisplayTo(ServerPlayer player, String kind, Component prefix, Component message, int durationTicks) {
        PacketDistributor.sendToPlayer(player, new BroadcastDisplayPayload(kind, prefix, message, durationTicks));
    }

    private static void handleSettingsRequest(BroadcastSettingsRequestPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Only a ServerPlayer gets a reply; other contexts are ignored.
            if (context.player() instanceof ServerPlayer player) {
                sendSettingsSyncTo(player);
            }
        });
    }

    private static void handleSaveSettings(BroadcastSaveSettingsPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            // Denied saves get an error result but no sync.
            if (!PermissionUtil.hasPermission(player.createCommandSourceStack(), PERMISSION)) {
                ModToolsNetworking.sendResult(player, false, Component.translatable("error.modtools.permission.action_denied"));
                return;
            }
            // The four fields are checked against the same limits the codec uses; one field over
            // its limit rejects the whole save with a single error, and nothing is applied.
            if (!NetworkValidation.hasLengthAtMost(payload.prefix(), NetworkValidation.MAX_PREFIX_LENGTH)
                || !NetworkValidation.hasLengthAtMost(payload.sound(), NetworkValidation.MAX_SOUND_ID_LENGTH)
                || !NetworkValidation.hasLengthAtMost(payload.actionBarSecondsText(), NetworkValidation.MAX_DURATION_LABEL_LENGTH)
                || !NetworkValidation.hasLengthAtMost(payload.titleSecondsText(), NetworkValidation.MAX_DURATION_LABEL_LENGTH)) {
                ModToolsNetworking.sendResult(player, false, Component.translatable("error.modtools.network.fields_too_long"));
                return;
            }
            // A false result from applySettings is reported as invalid settings.
            boolean saved = BroadcastConfig.applySettings(
                payload.prefix(),
                payload.sound(),
                payload.actionBarSecondsText(),
                payload.titleSecondsText()
            );
            if (!saved) {
                ModToolsNetworking.sendResult(player, false, Component.translatable("error.modtools.broadcast.settings_invalid"));
            } else {
                ModToolsNetworking.sendResult(player, true, Component.translatable("message.modtools.broadcast.settings_saved"));
            }
            // The sync is sent after both success and failure, so the client's form shows the
            // values the server now holds.
            sendSettingsSyncTo(player);
        });
    }

    /**
     * Client handlers only forward to BroadcastClientNetworking once the work is dequeued.
     */
    private static void handleSettingsSyncOnClient(BroadcastSettingsSyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> BroadcastClientNetworking.handleSettingsSync(payload));
    }

    private static void handleDisplayOnClient(BroadcastDisplayPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> BroadcastClientNetworking.handleDisplay(payload));
    }

    /**
     * Only static members; never instantiated.
     */
    private BroadcastNetworking() {
    }
}
