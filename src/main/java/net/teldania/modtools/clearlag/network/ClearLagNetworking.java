/*
 * Registers the clear-lag module's payload types with NeoForge and routes each one. The client
 * sends settings, status and heavy-source-list requests, and the server answers each with a
 * matching sync payload sent only to the requesting player. Every server handler defers to the
 * main thread and drops the packet if the sender is not a ServerPlayer. Before revealing real data
 * it checks the modtools.clearlag permission, and sends placeholder payloads otherwise. Status and
 * source-list requests pass through two per-player throttles held in static fields, and their
 * entries are cleared when the player logs out. Client-side sync handlers only forward the payload
 * to ClearLagClientNetworking.
 */
package net.teldania.modtools.clearlag.network;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.teldania.modtools.clearlag.ClearLagConfig;
import net.teldania.modtools.clearlag.ClearLagScheduler;
import net.teldania.modtools.clearlag.ClearLagService;
import net.teldania.modtools.clearlag.client.ClearLagClientNetworking;
import net.teldania.modtools.network.ModToolsNetworking;
import net.teldania.modtools.network.NetworkValidation;
import net.teldania.modtools.permission.PermissionUtil;
import net.teldania.modtools.util.RequestThrottle;

/**
 * 自动清理模块的 C2S/S2C payload 注册与分发入口;
 * <p>
 * 本模块的包都在此注册（恢复相关的包交给 {@link ClearLagRecoveryNetworking}）；
 * 除此之外还负责权限校验与 {@link ClearLagSettingsSyncPayload}/{@link ClearLagStatusSyncPayload}
 * 下发
 */
@EventBusSubscriber(modid = "modtools")
public final class ClearLagNetworking {
    // 自动清理权限节点
    private static final String PERMISSION = "modtools.clearlag";
    // 状态刷新请求节流
    private static final RequestThrottle STATUS_REQUEST_THROTTLE = new RequestThrottle(1000L);
    // 重物体排查请求节流；间隔长于状态请求，避免短时间重复扫描
    private static final RequestThrottle SOURCE_LIST_REQUEST_THROTTLE = new RequestThrottle(3000L);

    /**
     * Private constructor: the class holds only static handlers and state and is not meant to be
     * instantiated.
     */
    private ClearLagNetworking() {
    }

    /**
     * 把本模块包注册到 {@link RegisterPayloadHandlersEvent}；由 NeoForge 在启动期触发
     */
    @SubscribeEvent
    public static void onRegisterPayloadHandlers(RegisterPayloadHandlersEvent event) {
        // The argument is the version string NeoForge attaches to every payload registered through
        // this registrar, including the recovery payloads added below.
        final var registrar = event.registrar("4");

        // Each playToServer pairs a C2S type with its codec and a server handler, and each
        // playToClient pairs an S2C type with a client handler; the save payload has no matching
        // sync type of its own.
        registrar.playToServer(
                ClearLagSettingsRequestPayload.TYPE,
                ClearLagSettingsRequestPayload.STREAM_CODEC,
                ClearLagNetworking::handleSettingsRequest
        );
        registrar.playToClient(
                ClearLagSettingsSyncPayload.TYPE,
                ClearLagSettingsSyncPayload.STREAM_CODEC,
                ClearLagNetworking::handleSettingsSyncOnClient
        );
        registrar.playToServer(
                ClearLagSaveSettingsPayload.TYPE,
                ClearLagSaveSettingsPayload.STREAM_CODEC,
                ClearLagNetworking::handleSaveSettings
        );
        registrar.playToServer(
                ClearLagStatusRequestPayload.TYPE,
                ClearLagStatusRequestPayload.STREAM_CODEC,
                ClearLagNetworking::handleStatusRequest
        );
        registrar.playToClient(
                ClearLagStatusSyncPayload.TYPE,
                ClearLagStatusSyncPayload.STREAM_CODEC,
                ClearLagNetworking::handleStatusSyncOnClient
        );
        registrar.playToServer(
                ClearLagSourceListRequestPayload.TYPE,
                ClearLagSourceListRequestPayload.STREAM_CODEC,
                ClearLagNetworking::handleSourceListRequest
        );
        registrar.playToClient(
                ClearLagSourceListSyncPayload.TYPE,
                ClearLagSourceListSyncPayload.STREAM_CODEC,
                ClearLagNetworking::handleSourceListSyncOnClient
        );
        // Recovery payloads go on the same registrar, so they share its version string.
        ClearLagRecoveryNetworking.register(registrar);
    }

    /* ------------------------------------------------------------------
     * C2S senders（客户端调用）
     * ------------------------------------------------------------------ */

    /**
     * 客户端请求当前设置；服务端会回 settings 同步包
     */
    public static void sendSettingsRequest() {
        // The reply arrives later as a ClearLagSettingsSyncPayload, handled by
        // handleSettingsSyncOnClient.
        ClientPacketDistributor.sendToServer(new ClearLagSettingsRequestPayload());
    }

    /**
     * 客户端提交新的设置（间隔/前缀/actionbar）
     */
    public static void sendSaveSettings(String intervalLabel, String prefix, boolean useActionBar) {
        // The server length-checks intervalLabel and prefix before applying them, and reports back
        // with a result message.
        ClientPacketDistributor.sendToServer(new ClearLagSaveSettingsPayload(intervalLabel, prefix, useActionBar));
    }

    /**
     * 客户端请求一次状态同步
     */
    public static void sendStatusRequest() {
        // The server ignores this without replying when the same player already asked within the
        // status throttle interval.
        ClientPacketDistributor.sendToServer(new ClearLagStatusRequestPayload());
    }

    /**
     * 客户端请求重物体来源列表
     */
    public static void sendSourceListRequest() {
        // Throttled separately and more loosely spaced than status requests; a throttled request
        // gets no reply at all, not even an empty list.
        ClientPacketDistributor.sendToServer(new ClearLagSourceListRequestPayload());
    }

    /* ------------------------------------------------------------------
     * S2C senders（服务端调用）
     * ------------------------------------------------------------------ */

    /**
     * 服务端向指定玩家下发当前配置（间隔/前缀/actionbar）；无权限时下发空字段
     */
    private static void sendSettingsSyncTo(ServerPlayer player) {
        // Players without permission still get a reply, but with placeholder values instead of the
        // stored config.
        if (!hasPermission(player)) {
            PacketDistributor.sendToPlayer(player, new ClearLagSettingsSyncPayload("", "", true));
            return;
        }

        PacketDistributor.sendToPlayer(
                player,
                new ClearLagSettingsSyncPayload(
                        ClearLagConfig.intervalLabel(),
                        ClearLagConfig.prefix(),
                        ClearLagConfig.useActionBar()
                )
        );
    }

    /**
     * 服务端向指定玩家下发当前清理状态；无权限或服务器为 {@code null} 时下发 0
     */
    public static void sendStatusSyncTo(ServerPlayer player) {
        // The server comes from the player's level; a missing server and a missing permission both
        // produce the same zeroed payload, so the client cannot tell them apart.
        final var server = player.level().getServer();
        if (!hasPermission(player) || server == null) {
            PacketDistributor.sendToPlayer(player, new ClearLagStatusSyncPayload(0L, 0));
            return;
        }

        // Pairs the scheduler's remaining countdown with the dropped-item count ClearLagService
        // reports for this server.
        PacketDistributor.sendToPlayer(
                player,
                new ClearLagStatusSyncPayload(ClearLagScheduler.remainingMillis(), ClearLagService.countDroppedItems(server))
        );
    }

    /**
     * Same guard as sendStatusSyncTo, but the fallback is an empty list; the real list comes from
     * ClearLagService.findMassDropSources, the call the longer throttle spaces out.
     */
    private static void sendSourceListSyncTo(ServerPlayer player) {
        final var server = player.level().getServer();
        if (!hasPermission(player) || server == null) {
            PacketDistributor.sendToPlayer(player, new ClearLagSourceListSyncPayload(List.of()));
            return;
        }

        PacketDistributor.sendToPlayer(
                player,
                new ClearLagSourceListSyncPayload(ClearLagService.findMassDropSources(server))
        );
    }

    /* ------------------------------------------------------------------
     * Server-side handlers
     * ------------------------------------------------------------------ */

    /**
     * 处理 C2S {@link ClearLagSettingsRequestPayload}，把当前 settings 同步包发回请求者
     */
    private static void handleSettingsRequest(ClearLagSettingsRequestPayload payload, IPayloadContext context) {
        // enqueueWork moves the handling from the network thread onto the main game thread, where
        // config and player state are read.
        context.enqueueWork(() -> {
            // Packets whose context has no ServerPlayer are dropped with no reply.
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }

            // No throttle on this request; the permission check happens inside sendSettingsSyncTo.
            sendSettingsSyncTo(player);
        });
    }

    /**
     * 处理 C2S {@link ClearLagSaveSettingsPayload}：先校验权限与字段长度，再调用
     * {@link ClearLagConfig#applySettings}；保存成功后调用
     * {@link ClearLagScheduler#resetCountdown} 重新倒数并同步状态
     */
    private static void handleSaveSettings(ClearLagSaveSettingsPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }

            // Denied players get only an error result; unlike the later paths, no settings sync
            // follows.
            if (!hasPermission(player)) {
                ModToolsNetworking.sendResult(player, false, Component.translatable("error.modtools.permission.action_denied"));
                return;
            }

            // Both fields must be within their limits before applySettings sees them; a too-long
            // field ends the request with an error and no settings sync.
            if (!NetworkValidation.hasLengthAtMost(payload.intervalLabel(), NetworkValidation.MAX_DURATION_LABEL_LENGTH)
                    || !NetworkValidation.hasLengthAtMost(payload.prefix(), NetworkValidation.MAX_PREFIX_LENGTH)) {
                ModToolsNetworking.sendResult(player, false, Component.translatable("error.modtools.network.fields_too_long"));
                return;
            }

            // applySettings returns whether the values were accepted; on false the countdown is
            // left running as it was.
            final var saved = ClearLagConfig.applySettings(payload.intervalLabel(), payload.prefix(), payload.useActionBar());
            if (saved) {
                // The countdown restarts after a successful save, and the new remaining time
                // reaches the saver before the result message does.
                ClearLagScheduler.resetCountdown();
                sendStatusSyncTo(player);
            }
            // The result is sent on both outcomes, with the translation key chosen by saved.
            ModToolsNetworking.sendResult(
                    player,
                    saved,
                    Component.translatable(saved
                            ? "message.modtools.clearlag.settings_saved"
                            : "error.modtools.clearlag.settings_invalid")
            );
            // Sent after every apply attempt, so a rejected form is refreshed with the stored
            // settings and an accepted one with the values just saved.
            sendSettingsSyncTo(player);
        });
    }

    /**
     * 处理 C2S {@link ClearLagStatusRequestPayload}：经过节流后回发当前状态
     */
    private static void handleStatusRequest(ClearLagStatusRequestPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }

            // tryAcquire is keyed by the player's UUID; a request inside the throttle interval is
            // dropped without any reply.
            if (STATUS_REQUEST_THROTTLE.tryAcquire(player.getUUID())) {
                sendStatusSyncTo(player);
            }
        });
    }

    /**
     * Handles the C2S source-list request like handleStatusRequest, but behind its own throttle,
     * so status and source-list requests never block each other.
     */
    private static void handleSourceListRequest(ClearLagSourceListRequestPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }

            if (SOURCE_LIST_REQUEST_THROTTLE.tryAcquire(player.getUUID())) {
                sendSourceListSyncTo(player);
            }
        });
    }

    /**
     * 玩家下线时清空其各类请求节流记录，避免 {@link java.util.UUID} 长期滞留
     */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Clears this class's two throttle records and the recovery ones; a player rejoining is
        // treated as having made no recent request.
        final var playerId = event.getEntity().getUUID();
        STATUS_REQUEST_THROTTLE.clear(playerId);
        SOURCE_LIST_REQUEST_THROTTLE.clear(playerId);
        ClearLagRecoveryNetworking.clearThrottles(playerId);
    }

    /* ------------------------------------------------------------------
     * Client-side handlers
     * ------------------------------------------------------------------ */

    /**
     * S2C Settings 同步落到客户端：交给 {@link ClearLagClientNetworking#handleSettingsSync} 处理
     */
    private static void handleSettingsSyncOnClient(ClearLagSettingsSyncPayload payload, IPayloadContext context) {
        // Runs on the client main thread; this class only forwards the payload.
        context.enqueueWork(() -> ClearLagClientNetworking.handleSettingsSync(payload));
    }

    /**
     * 处理 S2C {@link ClearLagStatusSyncPayload}：交给客户端入口处理
     */
    private static void handleStatusSyncOnClient(ClearLagStatusSyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClearLagClientNetworking.handleStatusSync(payload));
    }

    /**
     * Forwards the source list to the client-side handler on the client thread, like the other two
     * sync handlers.
     */
    private static void handleSourceListSyncOnClient(ClearLagSourceListSyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClearLagClientNetworking.handleSourceListSync(payload));
    }

    /**
     * 用 {@link PermissionUtil#hasPermission} 校验当前 player 是否有 {@code modtools.clearlag} 节点
     */
    private static boolean hasPermission(ServerPlayer player) {
        // The check runs against a command source stack built from the player on each call.
        return PermissionUtil.hasPermission(player.createCommandSourceStack(), PERMISSION);
    }
}
