/*
 * Wires the auto-message feature's six payloads to their handlers and holds the send helpers for
 * both sides. A client asks for the message list or the settings, and the server checks the
 * permission and answers with a sync payload. The client hands each received sync to its own
 * networking class. A settings save passes permission and length checks, is applied to the config,
 * resets the countdown on success, reports a result and ends with a fresh settings sync. Display
 * payloads go out to every player online.
 */
package net.teldania.modtools.automessages.network;

import java.util.List;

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
import net.teldania.modtools.automessages.AutoMessageScheduler;
import net.teldania.modtools.automessages.AutoMessagesConfig;
import net.teldania.modtools.automessages.client.AutoMessagesClientNetworking;
import net.teldania.modtools.network.ModToolsNetworking;
import net.teldania.modtools.network.NetworkValidation;
import net.teldania.modtools.permission.PermissionUtil;

@EventBusSubscriber(modid = "modtools")
public final class AutoMessagesNetworking {

    /**
     * Permission node checked before the message list or settings leave the server and before a
     * save is applied.
     */
    private static final String PERMISSION = "modtools.messages";

    @SubscribeEvent
    public static void onRegisterPayloadHandlers(RegisterPayloadHandlersEvent event) {
        // Both sides must register the same version string for these payloads to be accepted on a
        // connection.
        final PayloadRegistrar registrar = event.registrar("4");

        // Each playToServer handler runs on the server for payloads the client sends, and each
        // playToClient handler runs on the client for server payloads.
        registrar.playToServer(
                AutoMessagesRequestPayload.TYPE,
                AutoMessagesRequestPayload.STREAM_CODEC,
                AutoMessagesNetworking::handleRequest
        );

        registrar.playToClient(
                AutoMessagesSyncPayload.TYPE,
                AutoMessagesSyncPayload.STREAM_CODEC,
                AutoMessagesNetworking::handleSyncOnClient
        );

        registrar.playToServer(
                AutoMessagesSettingsRequestPayload.TYPE,
                AutoMessagesSettingsRequestPayload.STREAM_CODEC,
                AutoMessagesNetworking::handleSettingsRequest
        );

        registrar.playToClient(
                AutoMessagesSettingsSyncPayload.TYPE,
                AutoMessagesSettingsSyncPayload.STREAM_CODEC,
                AutoMessagesNetworking::handleSettingsSyncOnClient
        );

        registrar.playToServer(
                AutoMessagesSaveSettingsPayload.TYPE,
                AutoMessagesSaveSettingsPayload.STREAM_CODEC,
                AutoMessagesNetworking::handleSaveSettings
        );

        registrar.playToClient(
                AutoMessageDisplayPayload.TYPE,
                AutoMessageDisplayPayload.STREAM_CODEC,
                AutoMessagesNetworking::handleDisplayOnClient
        );
    }

    /**
     * These three helpers send through the client distributor, so they need a client connection.
     * The server answers the two requests with sync payloads, and answers the save with a result
     * message plus a settings sync.
     */
    public static void sendRequest() {
        ClientPacketDistributor.sendToServer(new AutoMessagesRequestPayload());
    }

    public static void sendSettingsRequest() {
        ClientPacketDistributor.sendToServer(new AutoMessagesSettingsRequestPayload());
    }

    /**
     * The strings are sent as typed. The server checks their lengths and leaves judging the
     * interval and display-seconds text to the config.
     */
    public static void sendSaveSettings(String prefix, String intervalLabel, String sound, String displaySecondsText, boolean randomOrder) {
        ClientPacketDistributor.sendToServer(new AutoMessagesSaveSettingsPayload(prefix, intervalLabel, sound, displaySecondsText, randomOrder));
    }

    public static void sendSyncTo(ServerPlayer player) {
        // A player without the permission still gets a reply, but with an empty list, so no
        // message contents reach that client.
        if (!PermissionUtil.hasPermission(player.createCommandSourceStack(), PERMISSION)) {
            PacketDistributor.sendToPlayer(player, new AutoMessagesSyncPayload(List.of()));
            return;
        }
        PacketDistributor.sendToPlayer(player, new AutoMessagesSyncPayload(AutoMessagesConfig.messages()));
    }

    public static void sendSettingsSyncTo(ServerPlayer player) {
        if (!PermissionUtil.hasPermission(player.createCommandSourceStack(), PERMISSION)) {
            // Without the permission every string is blank, the remaining time is 0 and random
            // order is off, so no configured value is sent.
            PacketDistributor.sendToPlayer(
                    player,
                    new AutoMessagesSettingsSyncPayload("", "", "", "", 0L, false)
            );
            return;
        }
        // The remaining time is read from the scheduler at send time, so each sync carries the
        // current countdown.
        PacketDistributor.sendToPlayer(
                player,
                new AutoMessagesSettingsSyncPayload(
                        AutoMessagesConfig.prefix(),
                        AutoMessagesConfig.intervalLabel(),
                        AutoMessagesConfig.sound(),
                        AutoMessagesConfig.displaySecondsLabel(),
                        AutoMessageScheduler.remainingMillis(),
                        AutoMessagesConfig.randomOrder()
                )
        );
    }

    /**
     * One payload instance is built and sent to each player online at call time. Players who join
     * later do not receive it.
     */
    public static void broadcastDisplay(MinecraftServer server, String prefixRaw, String messageRaw, int durationTicks) {
        final AutoMessageDisplayPayload payload = new AutoMessageDisplayPayload(prefixRaw, messageRaw, durationTicks);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            PacketDistributor.sendToPlayer(player, payload);
        }
    }

    private static void handleRequest(AutoMessagesRequestPayload payload, IPayloadContext context) {
        // enqueueWork moves the reply onto the main thread. The instanceof check skips contexts
        // whose player is not a server player.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                sendSyncTo(player);
            }
        });
    }

    private static void handleSettingsRequest(AutoMessagesSettingsRequestPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                sendSettingsSyncTo(player);
            }
        });
    }

    private static void handleSaveSettings(AutoMessagesSaveSettingsPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // An early return here, or for a denied permission or overlong field, sends no
            // settings sync. Every path past those checks ends with a resync.
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            if (!PermissionUtil.hasPermission(player.createCommandSourceStack(), PERMISSION)) {
                ModToolsNetworking.sendResult(player, false, Component.translatable("error.modtools.permission.action_denied"));
                return;
            }

            // These are the same caps the codec uses. If any one field is over its cap, the whole
            // save is rejected before the config is touched.
            if (!NetworkValidation.hasLengthAtMost(payload.prefix(), NetworkValidation.MAX_PREFIX_LENGTH)
                    || !NetworkValidation.hasLengthAtMost(payload.intervalLabel(), NetworkValidation.MAX_DURATION_LABEL_LENGTH)
                    || !NetworkValidation.hasLengthAtMost(payload.sound(), NetworkValidation.MAX_SOUND_ID_LENGTH)
                    || !NetworkValidation.hasLengthAtMost(payload.displaySecondsText(), NetworkValidation.MAX_DURATION_LABEL_LENGTH)) {
                ModToolsNetworking.sendResult(player, false, Component.translatable("error.modtools.network.fields_too_long"));
                return;
            }

            AutoMessagesConfig.ApplyResult result = AutoMessagesConfig.applySettings(
                    payload.prefix(),
                    payload.intervalLabel(),
                    payload.sound(),
                    payload.displaySecondsText(),
                    payload.randomOrder()
            );
            // The countdown restarts only when the config reports success, so a rejected save
            // keeps the current schedule running.
            if (result.success()) {
                AutoMessageScheduler.resetCountdown();
            }

            // Validity is judged first. For example, intervalOk true with durationOk false gives
            // settings_invalid whatever persisted says. With both true, persisted false gives
            // settings_save_failed and persisted true gives settings_saved.
            if (result.intervalOk() && result.durationOk()) {
                if (!result.persisted()) {
                    ModToolsNetworking.sendResult(player, false, Component.translatable("error.modtools.automessages.settings_save_failed"));
                } else {
                    ModToolsNetworking.sendResult(player, true, Component.translatable("message.modtools.automessages.settings_saved"));
                }
            } else {
                ModToolsNetworking.sendResult(player, false, Component.translatable("error.modtools.automessages.settings_invalid"));
            }

            // The settings are resent so the client shows the values and remaining time the server
            // now holds, even after an invalid or unsaved attempt.
            sendSettingsSyncTo(player);
        });
    }

    /**
     * The three client handlers only forward the payload, on the main thread, to the client
     * networking class.
     */
    private static void handleSyncOnClient(AutoMessagesSyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> AutoMessagesClientNetworking.handleSync(payload));
    }

    private static void handleSettingsSyncOnClient(AutoMessagesSettingsSyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> AutoMessagesClientNetworking.handleSettingsSync(payload));
    }

    private static void handleDisplayOnClient(AutoMessageDisplayPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> AutoMessagesClientNetworking.handleDisplay(payload));
    }

    private AutoMessagesNetworking() {
    }
}
