/*
 * Connects the ClearLag recovery and history screens between client and server. register binds
 * each payload type to a handler, and the client-side send methods post requests. Server handlers
 * run on the main thread, check the player, a per-kind throttle and sometimes the permission, then
 * answer with sync payloads built from ClearLagRecoveryService. History loads, archived page loads
 * and archived takes complete asynchronously, so runForConnectedPlayer moves their results back
 * onto the server thread and checks again that the same player is online and still permitted.
 * After a take, the result message is sent before the refreshed page.
 */
package net.teldania.modtools.clearlag.network;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.teldania.modtools.ModTools;
import net.teldania.modtools.clearlag.ClearLagConfig;
import net.teldania.modtools.clearlag.ClearLagRecoveryService;
import net.teldania.modtools.clearlag.ClearLagSnapshotId;
import net.teldania.modtools.clearlag.ClearLagSnapshotMetadata;
import net.teldania.modtools.clearlag.client.ClearLagClientNetworking;
import net.teldania.modtools.network.ModToolsNetworking;
import net.teldania.modtools.network.NetworkValidation;
import net.teldania.modtools.permission.PermissionUtil;
import net.teldania.modtools.util.RequestThrottle;

public final class ClearLagRecoveryNetworking {
    /**
     * Permission node that hasPermission checks for every server-side sync and take, and again
     * after every asynchronous completion.
     */
    private static final String PERMISSION = "modtools.clearlag";
    /**
     * Each request kind has its own throttle, so being throttled on one kind does not block the
     * others; clearThrottles resets all five for a player.
     */
    private static final RequestThrottle RECOVERY_REQUEST_THROTTLE = new RequestThrottle(150);
    private static final RequestThrottle RECOVERY_TAKE_THROTTLE = new RequestThrottle(100);
    private static final RequestThrottle HISTORY_REQUEST_THROTTLE = new RequestThrottle(150);
    private static final RequestThrottle ARCHIVED_RECOVERY_REQUEST_THROTTLE = new RequestThrottle(150);
    private static final RequestThrottle ARCHIVED_RECOVERY_TAKE_THROTTLE = new RequestThrottle(250);

    private ClearLagRecoveryNetworking() { }

    /**
     * Pairs each payload TYPE and codec with its handler: playToServer entries are requests and
     * takes handled on the server, and playToClient entries are syncs and open signals handled on
     * the client.
     */
    static void register(PayloadRegistrar registrar) {
        registrar.playToServer(
                ClearLagRecoveryRequestPayload.TYPE,
                ClearLagRecoveryRequestPayload.STREAM_CODEC,
                ClearLagRecoveryNetworking::handleRecoveryRequest
        );
        registrar.playToServer(
                ClearLagRecoveryTakePayload.TYPE,
                ClearLagRecoveryTakePayload.STREAM_CODEC,
                ClearLagRecoveryNetworking::handleRecoveryTake
        );
        registrar.playToClient(
                ClearLagRecoverySyncPayload.TYPE,
                ClearLagRecoverySyncPayload.STREAM_CODEC,
                ClearLagRecoveryNetworking::handleRecoverySyncOnClient
        );
        registrar.playToClient(
                OpenClearLagRecoveryPayload.TYPE,
                OpenClearLagRecoveryPayload.STREAM_CODEC,
                ClearLagRecoveryNetworking::handleOpenRecoveryOnClient
        );
        registrar.playToServer(
                ClearLagHistoryRequestPayload.TYPE,
                ClearLagHistoryRequestPayload.STREAM_CODEC,
                ClearLagRecoveryNetworking::handleHistoryRequest
        );
        registrar.playToClient(
                ClearLagHistorySyncPayload.TYPE,
                ClearLagHistorySyncPayload.STREAM_CODEC,
                ClearLagRecoveryNetworking::handleHistorySyncOnClient
        );

        registrar.playToServer(
                ClearLagArchivedRecoveryRequestPayload.TYPE,
                ClearLagArchivedRecoveryRequestPayload.STREAM_CODEC,
                ClearLagRecoveryNetworking::handleArchivedRecoveryRequest
        );
        registrar.playToClient(
                ClearLagArchivedRecoverySyncPayload.TYPE,
                ClearLagArchivedRecoverySyncPayload.STREAM_CODEC,
                ClearLagRecoveryNetworking::handleArchivedRecoverySyncOnClient
        );
        registrar.playToServer(
                ClearLagArchivedRecoveryTakePayload.TYPE,
                ClearLagArchivedRecoveryTakePayload.STREAM_CODEC,
                ClearLagRecoveryNetworking::handleArchivedRecoveryTake
        );
        registrar.playToClient(
                OpenClearLagHistoryPayload.TYPE,
                OpenClearLagHistoryPayload.STREAM_CODEC,
                ClearLagRecoveryNetworking::handleOpenHistoryOnClient
        );
    }

    /**
     * The send* methods use ClientPacketDistributor, so they belong on the client side; page
     * numbers are sent as given and the server decides how to treat out-of-range values.
     */
    public static void sendRecoveryRequest(int page) {
        ClientPacketDistributor.sendToServer(new ClearLagRecoveryRequestPayload(page));
    }

    /**
     * generation names the snapshot the client is viewing, and page is the page the server sends
     * back after the take.
     */
    public static void sendRecoveryTake(long generation, int slotIndex, int page) {
        ClientPacketDistributor.sendToServer(new ClearLagRecoveryTakePayload(generation, slotIndex, page));
    }

    public static void sendHistoryRequest(int page) {
        ClientPacketDistributor.sendToServer(new ClearLagHistoryRequestPayload(page));
    }

    public static void sendArchivedRecoveryRequest(String snapshotId, int page) {
        ClientPacketDistributor.sendToServer(new ClearLagArchivedRecoveryRequestPayload(snapshotId, page));
    }

    public static void sendArchivedRecoveryTake(String snapshotId, int slotIndex, int page) {
        ClientPacketDistributor.sendToServer(new ClearLagArchivedRecoveryTakePayload(snapshotId, slotIndex, page));
    }

    /**
     * Carries no data; the client handler only calls ClearLagClientNetworking.openRecovery.
     */
    public static void openRecoveryFor(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new OpenClearLagRecoveryPayload());
    }

    public static void openHistoryFor(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new OpenClearLagHistoryPayload());
    }

    /**
     * Synchronous: it reads the current snapshot page from the service and maps each slot to a
     * wire record, keeping the slot's own index so later take requests can name it. Without
     * permission it sends nothing and gives no error.
     */
    private static void sendRecoverySyncTo(ServerPlayer player, int page) {
        if (!hasPermission(player)) {
            return;
        }

        ClearLagRecoveryService.SnapshotPage snapshot = ClearLagRecoveryService.page(page);
        List<ClearLagRecoverySlotData> slots = snapshot.slots().stream()
                .map(slot -> new ClearLagRecoverySlotData(slot.index(), slot.stack()))
                .toList();
        PacketDistributor.sendToPlayer(player, new ClearLagRecoverySyncPayload(
                snapshot.generation(),
                snapshot.createdAtMillis(),
                snapshot.itemCount(),
                snapshot.omittedStacks(),
                snapshot.forced(),
                snapshot.stackCount(),
                snapshot.page(),
                snapshot.totalPages(),
                slots
        ));
    }

    /**
     * Asynchronous: the history future completes later, and the page math below runs against the
     * full list once it has loaded.
     */
    private static void sendHistorySyncTo(ServerPlayer player, int requestedPage) {
        if (!hasPermission(player)) {
            return;
        }

        // The completion callback runs on whatever thread finishes the load, so the reply is
        // routed through runForConnectedPlayer rather than sent directly.
        ClearLagRecoveryService.history().whenComplete((history, error) -> runForConnectedPlayer(player, () -> {
            // On failure the player gets the generic load-failed message and no sync, so the
            // client keeps whatever it showed before.
            if (error != null) {
                ModTools.LOGGER.error("[MODTOOLS] Could not load ClearLag snapshot history", error);
                sendLoadError(player);
                return;
            }
            int perPage = NetworkValidation.MAX_CLEARLAG_HISTORY_ENTRIES;
            // Ceiling division with a floor of one page; for example, with a per-page limit of 10
            // and 25 entries, (25 + 9) / 10 = 3 pages, and an empty history still reports 1 page.
            int totalPages = Math.max(1, (history.size() + perPage - 1) / perPage);
            // Clamps the requested page into range: a negative request becomes 0, and a request of
            // 7 with 3 pages becomes 2. For an empty history, from and to are both 0, so the entry
            // list is empty.
            int page = Math.max(0, Math.min(requestedPage, totalPages - 1));
            int from = page * perPage;
            int to = Math.min(from + perPage, history.size());
            List<ClearLagHistoryEntryData> entries = history.subList(from, to).stream()
                    .map(ClearLagRecoveryNetworking::historyData)
                    .toList();
            // The total size covers every archived snapshot, not just the entries on this page.
            long archiveSizeBytes = history.stream()
                    .mapToLong(ClearLagSnapshotMetadata::sizeBytes)
                    .sum();
            // Converts megabytes to bytes; the 1024L operand makes the multiplication run in long.
            long archiveMaxBytes = ClearLagConfig.recoveryHistoryMaxDiskMb() * 1024L * 1024L;
            PacketDistributor.sendToPlayer(player, new ClearLagHistorySyncPayload(
                    page,
                    totalPages,
                    history.size(),
                    archiveSizeBytes,
                    archiveMaxBytes,
                    entries
            ));
        }));
    }

    /**
     * Like sendRecoverySyncTo, but the archived snapshot loads asynchronously, so the reply goes
     * through runForConnectedPlayer. Page clamping is left to the service.
     */
    private static void sendArchivedRecoverySyncTo(ServerPlayer player, String snapshotId, int page) {
        if (!hasPermission(player)) {
            return;
        }

        ClearLagRecoveryService.archivedPage(snapshotId, page).whenComplete((snapshot, error) -> runForConnectedPlayer(player, () -> {
            if (error != null) {
                ModTools.LOGGER.error("[MODTOOLS] Could not load archived ClearLag snapshot {}", snapshotId, error);
                sendLoadError(player);
                return;
            }
            List<ClearLagRecoverySlotData> slots = snapshot.slots().stream()
                    .map(slot -> new ClearLagRecoverySlotData(slot.index(), slot.stack()))
                    .toList();
            PacketDistributor.sendToPlayer(player, new ClearLagArchivedRecoverySyncPayload(
                    snapshot.snapshotId(),
                    snapshot.createdAtMillis(),
                    snapshot.itemCount(),
                    snapshot.omittedStacks(),
                    snapshot.forced(),
                    snapshot.stackCount(),
                    snapshot.page(),
                    snapshot.totalPages(),
                    slots
            ));
        }));
    }

    /**
     * Consumes a throttle slot before checking permission; sendRecoverySyncTo does the permission
     * check and quietly sends nothing if it fails.
     */
    private static void handleRecoveryRequest(ClearLagRecoveryRequestPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player
                    && RECOVERY_REQUEST_THROTTLE.tryAcquire(player.getUUID())) {
                sendRecoverySyncTo(player, payload.page());
            }
        });
    }

    /**
     * Checks permission before the throttle, so unpermitted takes do not use up throttle slots.
     * The result message goes first, then a fresh sync of the same page so the client sees the
     * slot removed or still present.
     */
    private static void handleRecoveryTake(ClearLagRecoveryTakePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player
                    && hasPermission(player)
                    && RECOVERY_TAKE_THROTTLE.tryAcquire(player.getUUID())) {
                // A STALE result from the service is turned into the recovery_stale message by
                // sendRecoveryResult.
                ClearLagRecoveryService.RecoveryResult result = ClearLagRecoveryService.recover(player, payload.generation(), payload.slotIndex());
                sendRecoveryResult(player, result);
                sendRecoverySyncTo(player, payload.page());
            }
        });
    }

    private static void handleHistoryRequest(ClearLagHistoryRequestPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player
                    && HISTORY_REQUEST_THROTTLE.tryAcquire(player.getUUID())) {
                sendHistorySyncTo(player, payload.page());
            }
        });
    }

    /**
     * Snapshot ids failing ClearLagSnapshotId.isValid are dropped without a reply before they
     * reach the service.
     */
    private static void handleArchivedRecoveryRequest(ClearLagArchivedRecoveryRequestPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player
                    && ARCHIVED_RECOVERY_REQUEST_THROTTLE.tryAcquire(player.getUUID())
                    && ClearLagSnapshotId.isValid(payload.snapshotId())) {
                sendArchivedRecoverySyncTo(player, payload.snapshotId(), payload.page());
            }
        });
    }

    /**
     * Same checks as the live take, plus snapshot id validation; the recovery itself completes
     * asynchronously.
     */
    private static void handleArchivedRecoveryTake(ClearLagArchivedRecoveryTakePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player
                    && hasPermission(player)
                    && ARCHIVED_RECOVERY_TAKE_THROTTLE.tryAcquire(player.getUUID())
                    && ClearLagSnapshotId.isValid(payload.snapshotId())) {
                // Copied to a local so the nested lambdas and the error log all use the same id.
                String snapshotId = payload.snapshotId();
                ClearLagRecoveryService.recoverArchived(player, snapshotId, payload.slotIndex()).whenComplete((result, error) -> runForConnectedPlayer(player, () -> {
                    // A failed archived take reports the load-failed message, not a
                    // RecoveryResult, and skips the page resync.
                    if (error != null) {
                        ModTools.LOGGER.error("[MODTOOLS] Could not recover from archived ClearLag snapshot {}", snapshotId, error);
                        sendLoadError(player);
                        return;
                    }
                    sendRecoveryResult(player, result);
                    sendArchivedRecoverySyncTo(player, snapshotId, payload.page());
                }));
            }
        });
    }

    /**
     * Removes this player's state from all five throttles; any new throttle field must also be
     * cleared here.
     */
    static void clearThrottles(UUID playerId) {
        RECOVERY_REQUEST_THROTTLE.clear(playerId);
        RECOVERY_TAKE_THROTTLE.clear(playerId);
        HISTORY_REQUEST_THROTTLE.clear(playerId);
        ARCHIVED_RECOVERY_REQUEST_THROTTLE.clear(playerId);
        ARCHIVED_RECOVERY_TAKE_THROTTLE.clear(playerId);
    }

    /**
     * Client-bound handlers only move work onto the client thread through enqueueWork and hand the
     * payload to ClearLagClientNetworking.
     */
    private static void handleRecoverySyncOnClient(ClearLagRecoverySyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClearLagClientNetworking.handleRecoverySync(payload));
    }

    private static void handleOpenRecoveryOnClient(OpenClearLagRecoveryPayload payload, IPayloadContext context) {
        context.enqueueWork(ClearLagClientNetworking::openRecovery);
    }

    private static void handleHistorySyncOnClient(ClearLagHistorySyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClearLagClientNetworking.handleHistorySync(payload));
    }

    private static void handleArchivedRecoverySyncOnClient(ClearLagArchivedRecoverySyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClearLagClientNetworking.handleArchivedRecoverySync(payload));
    }

    private static void handleOpenHistoryOnClient(OpenClearLagHistoryPayload payload, IPayloadContext context) {
        context.enqueueWork(ClearLagClientNetworking::openHistory);
    }

    /**
     * Copies snapshot metadata into the history wire record; the arguments follow
     * ClearLagHistoryEntryData's constructor order, where stackCount comes before omittedStacks.
     */
    private static ClearLagHistoryEntryData historyData(ClearLagSnapshotMetadata metadata) {
        return new ClearLagHistoryEntryData(
                metadata.id(),
                metadata.createdAtMillis(),
                metadata.itemCount(),
                metadata.stackCount(),
                metadata.omittedStacks(),
                metadata.forced(),
                metadata.sizeBytes()
        );
    }

    /**
     * Only INVENTORY_FULL and STALE are reported as failures; every other result value gets the
     * success message.
     */
    private static void sendRecoveryResult(ServerPlayer player, ClearLagRecoveryService.RecoveryResult result) {
        if (result == ClearLagRecoveryService.RecoveryResult.INVENTORY_FULL) {
            ModToolsNetworking.sendResult(
                    player,
                    false,
                    Component.translatable("error.modtools.clearlag.recovery_inventory_full")
            );
        } else if (result == ClearLagRecoveryService.RecoveryResult.STALE) {
            ModToolsNetworking.sendResult(
                    player,
                    false,
                    Component.translatable("error.modtools.clearlag.recovery_stale")
            );
        } else {
            ModToolsNetworking.sendResult(
                    player,
                    true,
                    Component.translatable("message.modtools.clearlag.recovery_success")
            );
        }
    }

    /**
     * Shared failure message for failed history loads, archived page loads and archived takes.
     */
    private static void sendLoadError(ServerPlayer player) {
        ModToolsNetworking.sendResult(
                player,
                false,
                Component.translatable("error.modtools.clearlag.history_load_failed")
        );
    }

    /**
     * When the player's level has no server, the action is dropped. Otherwise the action runs on
     * the server thread, but only if the player list still holds this exact instance: a player who
     * left, or rejoined as a new object, gets nothing. The permission is checked again because it
     * may have changed while loading.
     */
    private static void runForConnectedPlayer(ServerPlayer player, Runnable action) {
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return;
        }
        server.execute(() -> {
            if (server.getPlayerList().getPlayer(player.getUUID()) == player && hasPermission(player)) {
                action.run();
            }
        });
    }

    /**
     * Checks the permission through a command source built from the player.
     */
    private static boolean hasPermission(ServerPlayer player) {
        return PermissionUtil.hasPermission(player.createCommandSourceStack(), PERMISSION);
    }
}
