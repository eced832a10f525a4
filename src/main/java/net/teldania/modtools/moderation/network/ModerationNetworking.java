/*
 * Carries the moderation panel's client–server traffic: player search, rule list sync, and
 * applying or reverting rule steps. Clients send requests through the send methods. Server
 * handlers run on the main thread via enqueueWork, check permission and input, then answer with a
 * search result or a rule list. Database work in lookup runs through Database.submit, and its
 * result is handed back to the server thread before sending; it is dropped if the requester has
 * left. The shared static state is two per-player throttles and a set of targets that are
 * currently being changed.
 */
package net.teldania.modtools.moderation.network;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.teldania.modtools.ModTools;
import net.teldania.modtools.data.Database;
import net.teldania.modtools.moderation.ActiveSanctionCache;
import net.teldania.modtools.moderation.PlayerLookup;
import net.teldania.modtools.moderation.PlayerSeenRepository;
import net.teldania.modtools.moderation.Rule;
import net.teldania.modtools.moderation.RuleStep;
import net.teldania.modtools.moderation.RulesConfig;
import net.teldania.modtools.moderation.Sanction;
import net.teldania.modtools.moderation.SanctionOverview;
import net.teldania.modtools.moderation.SanctionRepository;
import net.teldania.modtools.moderation.SanctionService;
import net.teldania.modtools.moderation.SanctionType;
import net.teldania.modtools.moderation.client.ModerationClientNetworking;
import net.teldania.modtools.network.NetworkValidation;
import net.teldania.modtools.permission.PermissionUtil;
import net.teldania.modtools.util.RequestThrottle;

@EventBusSubscriber(modid = "modtools")
public final class ModerationNetworking {
    /**
     * Per-requester throttle for searches; a request that fails tryAcquire is dropped with no
     * reply.
     */
    private static final RequestThrottle SEARCH_REQUEST_THROTTLE = new RequestThrottle(1_000L);
    private static final RequestThrottle RULE_STEP_REQUEST_THROTTLE = new RequestThrottle(500L);
    /**
     * Target UUIDs with a rule step being applied or reverted right now. A second request for the
     * same target while one is pending is dropped. The entry is removed when the work completes,
     * whether it succeeded or failed.
     */
    private static final Set<UUID> RULE_TARGETS_IN_PROGRESS = ConcurrentHashMap.newKeySet();

    @SubscribeEvent
    public static void onRegisterPayloadHandlers(RegisterPayloadHandlersEvent event) {
        // All five payload types are registered under version "5"; client and server must register
        // the same version for these payloads to be accepted.
        PayloadRegistrar registrar = event.registrar("5");
        registrar.playToServer(PlayerSearchRequestPayload.TYPE, PlayerSearchRequestPayload.STREAM_CODEC, ModerationNetworking::handleSearchRequest);
        registrar.playToClient(PlayerSearchResultPayload.TYPE, PlayerSearchResultPayload.STREAM_CODEC, ModerationNetworking::handleSearchResultOnClient);
        registrar.playToServer(RulesRequestPayload.TYPE, RulesRequestPayload.STREAM_CODEC, ModerationNetworking::handleRulesRequest);
        registrar.playToClient(RulesSyncPayload.TYPE, RulesSyncPayload.STREAM_CODEC, ModerationNetworking::handleRulesSyncOnClient);
        registrar.playToServer(ApplyRuleStepPayload.TYPE, ApplyRuleStepPayload.STREAM_CODEC, ModerationNetworking::handleApplyRuleStep);
    }

    /**
     * Client-side senders: each wraps its arguments in the matching payload and sends it to the
     * server.
     */
    public static void sendSearch(String name) {
        ClientPacketDistributor.sendToServer(new PlayerSearchRequestPayload(name));
    }

    public static void sendRulesRequest() {
        ClientPacketDistributor.sendToServer(new RulesRequestPayload());
    }

    public static void sendApplyRuleStep(String targetUuid, String targetName, String ruleId, int stepIndex, boolean revert) {
        ClientPacketDistributor.sendToServer(new ApplyRuleStepPayload(targetUuid, targetName, ruleId, stepIndex, revert));
    }

    /**
     * Without the info permission, or with an invalid name, the requester gets an empty result at
     * once and no throttle slot is used. Known names are looked up asynchronously, and the result
     * is sent back on the server thread.
     */
    private static void handleSearchRequest(PlayerSearchRequestPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }

            if (!PermissionUtil.hasPermission(player.createCommandSourceStack(), "modtools.moderation.info")
                    || !NetworkValidation.isPlayerName(payload.name())) {
                PacketDistributor.sendToPlayer(player, emptyResult(payload.name()));
                return;
            }
            // A throttled search is dropped silently, so the client gets no answer for it.
            if (!SEARCH_REQUEST_THROTTLE.tryAcquire(player.getUUID())) {
                return;
            }

            // 只有已知玩家才查库返回；未知名字返回空结果。
            Optional<GameProfile> profile = PlayerLookup.resolve(player.level().getServer(), payload.name());
            if (profile.isEmpty()) {
                PacketDistributor.sendToPlayer(player, emptyResult(payload.name()));
                return;
            }
            // The database future completes off the server thread, so sending is handed back to
            // the server with execute.
            lookup(player.level().getServer(), profile.get())
                    .thenAccept(result -> player.level().getServer().execute(() -> sendSearchResultIfOnline(player, result)));
        });
    }

    /**
     * Runs for every player who logs out, whether or not they ever sent a moderation request.
     */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID playerId = event.getEntity().getUUID();
        SEARCH_REQUEST_THROTTLE.clear(playerId);
        RULE_STEP_REQUEST_THROTTLE.clear(playerId);
    }

    /**
     * Rules requests are not throttled; each permitted request maps the whole configured rule list
     * to RuleData and sends it.
     */
    private static void handleRulesRequest(RulesRequestPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            // 只有持有 modtools.moderation.info 的人才拿到规则；没权限返回空列表。
            if (!PermissionUtil.hasPermission(player.createCommandSourceStack(), "modtools.moderation.info")) {
                PacketDistributor.sendToPlayer(player, new RulesSyncPayload(List.of()));
                return;
            }
            List<RuleData> data = RulesConfig.rules().stream().map(ModerationNetworking::toRuleData).toList();
            PacketDistributor.sendToPlayer(player, new RulesSyncPayload(data));
        });
    }

    /**
     * Runs the request through layered checks. If all of them pass, it applies or reverts the
     * step, then sends the requester a fresh search result for the target if the requester is
     * still online. Every rejected check returns without a reply.
     */
    private static void handleApplyRuleStep(ApplyRuleStepPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            // Order: cheap input checks, then rule and index bounds, then permission, then the
            // throttle. Bad names, rules or steps and unauthorized requests never take a throttle
            // slot; a malformed UUID or a profile mismatch is found after it.
            if (!NetworkValidation.isPlayerName(payload.targetName()) || !NetworkValidation.hasLengthAtMost(payload.ruleId(), NetworkValidation.MAX_RULE_ID_LENGTH)) {
                return;
            }
            Optional<Rule> ruleOpt = RulesConfig.find(payload.ruleId());
            // Example: a rule with 3 steps accepts stepIndex 0, 1 or 2; 3 or -1 is dropped here.
            if (ruleOpt.isEmpty() || payload.stepIndex() < 0 || payload.stepIndex() >= ruleOpt.get().steps().size()) {
                return;
            }

            RuleStep step = ruleOpt.get().steps().get(payload.stepIndex());
            // 既无施加权限也无撤销权限的请求直接拒绝。
            if (!(PermissionUtil.hasPermission(player.createCommandSourceStack(), applyPermissionNode(step.type()))
                    || PermissionUtil.hasPermission(player.createCommandSourceStack(), revertPermissionNode(step.type())))) {
                return;
            }
            if (!RULE_STEP_REQUEST_THROTTLE.tryAcquire(player.getUUID())) {
                return;
            }
            UUID targetUuid;
            try {
                targetUuid = UUID.fromString(payload.targetUuid());
            } catch (IllegalArgumentException ignored) {
                return;
            }
            // targetUuid 是客户端可控字段，不能直接信任。必须重新解析 profile，
            // 并要求它与客户端声明的 targetUuid 一致。
            Optional<GameProfile> targetProfile = PlayerLookup.resolve(player.level().getServer(), payload.targetName());
            if (targetProfile.isEmpty() || !targetProfile.get().id().equals(targetUuid)) {
                return;
            }
            // add returns false while another apply or revert for this target is still running, so
            // two changes to one player never run at once through this path.
            if (!RULE_TARGETS_IN_PROGRESS.add(targetUuid)) {
                return;
            }
            applyOrRevertStep(player, targetUuid, targetProfile.get().name(), ruleOpt.get(), payload.stepIndex(), payload.revert())
                    .whenComplete((ignored, error) -> player.level().getServer().execute(() -> {
                        RULE_TARGETS_IN_PROGRESS.remove(targetUuid);
                        lookup(player.level().getServer(), targetProfile.get())
                                .thenAccept(result -> player.level().getServer().execute(() -> sendSearchResultIfOnline(player, result)));
                    }));
        });
    }

    /**
     * Checks the request against the highest active step of this rule. With highest 1, a revert of
     * index 1 or an apply of index 2 goes ahead, and anything else does nothing. Without the
     * matching permission node, it completes with nothing done.
     */
    private static CompletableFuture<Void> applyOrRevertStep(ServerPlayer player, UUID targetUuid, String targetName, Rule rule, int stepIndex, boolean revert) {
        RuleStep step = rule.steps().get(stepIndex);
        // highest is read from the cached active sanctions of the target, not from the database.
        int highest = SanctionOverview.highestRuleStep(ActiveSanctionCache.forPlayer(targetUuid), rule.id());
        // A revert that no longer matches the highest step falls through to a no-op; it never
        // tries to apply.
        if (revert) {
            // Only the current highest step can be reverted, so steps come off in reverse order.
            if (stepIndex == highest
                    && PermissionUtil.hasPermission(player.createCommandSourceStack(), revertPermissionNode(step.type()))) {
                return SanctionService.revertRuleStep(player.level().getServer(), targetUuid, rule.id(), stepIndex).thenApply(ignored -> null);
            }
        } else if (stepIndex == highest + 1 && PermissionUtil.hasPermission(player.createCommandSourceStack(), applyPermissionNode(step.type()))) {
            return SanctionService.apply(player.level().getServer(), targetUuid, targetName, step.type(), step.duration(),
                    rule.name(), rule.translationKey(), player.getGameProfile().name(), rule.id(), stepIndex).thenApply(ignored -> null);
        }
        // A mismatched index or a missing permission ends here with an already-completed future,
        // so the caller's cleanup and refresh still run.
        return CompletableFuture.completedFuture(null);
    }

    /**
     * Maps each sanction type to the node needed to apply it. The switch expression covers every
     * constant, so a new SanctionType will not compile until it is added here and in
     * revertPermissionNode.
     */
    private static String applyPermissionNode(SanctionType type) {
        return switch (type) {
            case BAN -> "modtools.moderation.ban";
            case TEMPBAN -> "modtools.moderation.tempban";
            case MUTE -> "modtools.moderation.mute";
            case WARN -> "modtools.moderation.warn";
            case KICK -> "modtools.moderation.kick";
        };
    }

    /**
     * BAN and TEMPBAN share the unban node for reverting, and KICK uses the same node in both
     * directions.
     */
    private static String revertPermissionNode(SanctionType type) {
        return switch (type) {
            case BAN, TEMPBAN -> "modtools.moderation.unban";
            case MUTE -> "modtools.moderation.unmute";
            case WARN -> "modtools.moderation.unwarn";
            case KICK -> "modtools.moderation.kick";
        };
    }

    /**
     * Turns a server Rule into what the client needs: step types as enum names, and a duration
     * label instead of the raw duration.
     */
    private static RuleData toRuleData(Rule rule) {
        List<RuleStepData> steps = rule.steps().stream()
                .map(step -> new RuleStepData(step.type().name(), step.durationLabel()))
                .toList();
        return new RuleData(rule.id(), rule.name(), rule.translationKey(), rule.icon(), steps);
    }

    /**
     * Reads online state on the calling thread. It then gathers last-seen time, per-type counts,
     * recent history, active sanctions and per-rule progress in one Database.submit task. Any
     * failure is logged and turned into an empty result, so callers receive a not-found payload
     * rather than an exceptional future.
     */
    private static CompletableFuture<PlayerSearchResultPayload> lookup(MinecraftServer server, GameProfile profile) {
        UUID uuid = profile.id();
        String resolvedName = profile.name();
        // Online state is read before the task is submitted, on the thread that calls lookup.
        boolean online = server.getPlayerList().getPlayer(uuid) != null;
        return Database.submit(() -> {
            long lastSeen = PlayerSeenRepository.lastSeen(uuid);
            Map<SanctionType, Integer> counts = SanctionRepository.countByType(uuid);
            // Five rows, the same MAX_HISTORY_ROWS cap that PlayerSearchResultPayload puts on history.
            List<Sanction> recent = SanctionRepository.recentByPlayer(uuid, NetworkValidation.MAX_HISTORY_ROWS);
            List<Sanction> active = ActiveSanctionCache.forPlayer(uuid);
            SanctionOverview activeSummary = SanctionOverview.from(active);
            // Types that are absent from the countByType map count as 0.
            SanctionCounts sanctionCounts = new SanctionCounts(
                    counts.getOrDefault(SanctionType.BAN, 0),
                    counts.getOrDefault(SanctionType.TEMPBAN, 0),
                    counts.getOrDefault(SanctionType.KICK, 0),
                    counts.getOrDefault(SanctionType.WARN, 0),
                    counts.getOrDefault(SanctionType.MUTE, 0)
            );
            // Reasons are cut to 512 characters to fit the cap in HistoryRow's codec.
            List<HistoryRow> history = recent.stream()
                    .map(s -> new HistoryRow(s.type().name(), NetworkValidation.limitLength(s.reason(), 512),
                            SanctionService.reasonTranslationKey(s), s.createdAt()))
                    .toList();
            // One entry per configured rule, limited by the MAX_RULES cap in the result payload.
            List<RuleProgress> ruleProgress = RulesConfig.rules().stream()
                    .map(rule -> new RuleProgress(rule.id(), activeSummary.highestRuleStep(rule.id())))
                    .toList();

            return new PlayerSearchResultPayload(
                    true,
                    new PlayerStatusData(uuid.toString(), resolvedName, online, lastSeen, activeSummary.statusCode()),
                    sanctionCounts,
                    history,
                    ruleProgress
            );
        }).exceptionally(error -> {
            ModTools.LOGGER.error("[MODTOOLS] Could not look up {}", resolvedName, Database.rootCause(error));
            return emptyResult(resolvedName);
        });
    }

    /**
     * Sets found to false, with a blank UUID and status code, lastSeen 0, zero counts and empty
     * lists. Only the searched or looked-up name is carried through.
     */
    private static PlayerSearchResultPayload emptyResult(String name) {
        return new PlayerSearchResultPayload(
                false,
                new PlayerStatusData("", name, false, 0L, ""),
                SanctionCounts.empty(),
                List.of(),
                List.of()
        );
    }

    /**
     * Sends only if the server's player list still maps this UUID to the same ServerPlayer object,
     * so a player who left, or who reconnected as a new entity, gets nothing.
     */
    private static void sendSearchResultIfOnline(ServerPlayer player, PlayerSearchResultPayload result) {
        if (player.level().getServer().getPlayerList().getPlayer(player.getUUID()) == player) {
            PacketDistributor.sendToPlayer(player, result);
        }
    }

    /**
     * Client handlers pass payloads to ModerationClientNetworking on the client's main thread via
     * enqueueWork.
     */
    private static void handleSearchResultOnClient(PlayerSearchResultPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ModerationClientNetworking.handleSearchResult(payload));
    }

    private static void handleRulesSyncOnClient(RulesSyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ModerationClientNetworking.handleRulesSync(payload));
    }

    private ModerationNetworking() {
    }
}
