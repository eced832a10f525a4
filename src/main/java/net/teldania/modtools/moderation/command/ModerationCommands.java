/*
 * Builds the moderation command tree under the mod's root command and implements every handler
 * behind it. Sanction handlers check the reason first, then turn the typed name into a
 * GameProfile, then hand the work to SanctionService asynchronously and report the outcome once
 * its future completes. Reverts go through revertAndRespond, while /unwarn picks one warning from
 * ActiveSanctionCache by its 1-based position. Lists and history are read through Database.submit
 * and formatted back on the server thread. Player and warning-number suggestions come back empty
 * when the source lacks the permission node they were built with.
 */
package net.teldania.modtools.moderation.command;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.teldania.modtools.ModTools;
import net.teldania.modtools.data.Database;
import net.teldania.modtools.moderation.ActiveSanctionCache;
import net.teldania.modtools.moderation.PlayerLookup;
import net.teldania.modtools.moderation.Sanction;
import net.teldania.modtools.moderation.SanctionRepository;
import net.teldania.modtools.moderation.SanctionService;
import net.teldania.modtools.moderation.SanctionType;
import net.teldania.modtools.network.NetworkValidation;
import net.teldania.modtools.permission.PermissionUtil;
import net.teldania.modtools.util.DurationFormat;
import net.teldania.modtools.util.ModToolsMessages;

/**
 * All moderation slash commands.
 *
 * <p>List and history reads run through the database executor and return to the server
 * thread through {@code server.execute(...)}.
 */
@EventBusSubscriber(modid = "modtools")
public final class ModerationCommands {

    /** Maximum number of sanctions listed by the global lists ("/banlist", "/mutelist", "/warns"). */
    private static final int RECENT_LIMIT = 10;

    /** Maximum number of sanctions listed by "/history". */
    private static final int HISTORY_LIMIT = 5;

    /**
     * Day/month/year with a 24-hour clock. formatDate uses it to render a sanction's createdAt in
     * both list rows and history rows.
     */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");

    /**
     * These three styles are shared by the list and history rows so that both outputs look the
     * same: separators and dates are gray, message bodies are white and player names use the
     * highlight color.
     */
    private static final Style GRAY = Style.EMPTY.withColor(ChatFormatting.GRAY);
    private static final Style WHITE = Style.EMPTY.withColor(ChatFormatting.WHITE);
    private static final Style PLAYER_NAME = Style.EMPTY.withColor(ModToolsMessages.HIGHLIGHT_COLOR);

    /** Resolves a revert (unban/unmute) once the target player has a GameProfile. */
    private interface RevertAction {
        /**
         * The future holds the reverted sanction, or an empty Optional when nothing was reverted.
         * In the empty case revertAndRespond falls back to the "no active sanction" message built
         * from its typesIfNone.
         */
        CompletableFuture<Optional<Sanction>> run(GameProfile target);
    }

    /** Applies a sanction once the target player has a GameProfile. */
    private interface ApplyAction {
        /**
         * Lets applyAndRespond validate the reason and resolve the target before any service call.
         */
        CompletableFuture<SanctionService.Result> run(GameProfile target);
    }

    /**
     * Runs through the class-level EventBusSubscriber annotation, so the method must stay public
     * and static for the event bus to find it.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Every subcommand hangs off PermissionUtil.rootCommand(). ban, mute, warn and kick accept
        // both "<jugador>" and "<jugador> <razon>". tempban and tempmute put the optional reason
        // after the duration. unban, unmute, unwarn and history take no reason. The three list
        // literals take no arguments. Each executor is wrapped in PermissionUtil.withPermission
        // with the same node its player argument uses for suggestions.
        event.getDispatcher().register(PermissionUtil.rootCommand()
                .then(Commands.literal("ban")
                        .then(withOptionalReason(playerArgument("modtools.moderation.ban"),
                                "modtools.moderation.ban", ModerationCommands::ban)))
                .then(Commands.literal("unban")
                        .then(playerWithActiveArgument("modtools.moderation.unban",
                                        SanctionType.BAN, SanctionType.TEMPBAN)
                                .executes(PermissionUtil.withPermission("modtools.moderation.unban", ModerationCommands::unban))))
                .then(Commands.literal("tempban")
                        .then(playerArgument("modtools.moderation.tempban")
                                .then(withOptionalReason(durationArgument(),
                                        "modtools.moderation.tempban", ModerationCommands::tempban))))
                .then(Commands.literal("mute")
                        .then(withOptionalReason(playerArgument("modtools.moderation.mute"),
                                "modtools.moderation.mute", ModerationCommands::mute)))
                .then(Commands.literal("tempmute")
                        .then(playerArgument("modtools.moderation.mute")
                                .then(withOptionalReason(durationArgument(),
                                        "modtools.moderation.mute", ModerationCommands::tempmute))))
                .then(Commands.literal("unmute")
                        .then(playerWithActiveArgument("modtools.moderation.unmute", SanctionType.MUTE)
                                .executes(PermissionUtil.withPermission("modtools.moderation.unmute", ModerationCommands::unmute))))
                .then(Commands.literal("warn")
                        .then(withOptionalReason(playerArgument("modtools.moderation.warn"),
                                "modtools.moderation.warn", ModerationCommands::warn)))
                .then(Commands.literal("unwarn")
                        .then(playerArgument("modtools.moderation.unwarn")
                                .then(Commands.argument("warn", IntegerArgumentType.integer(1))
                                        .suggests(ModerationCommands::suggestWarnIndices)
                                        .executes(PermissionUtil.withPermission("modtools.moderation.unwarn", ModerationCommands::unwarn)))))
                .then(Commands.literal("kick")
                        .then(withOptionalReason(playerArgument("modtools.moderation.kick"),
                                "modtools.moderation.kick", ModerationCommands::kick)))
                .then(Commands.literal("banlist")
                        .executes(PermissionUtil.withPermission("modtools.moderation.info",
                                context -> globalList(context, SanctionType.BAN))))
                .then(Commands.literal("mutelist")
                        .executes(PermissionUtil.withPermission("modtools.moderation.info",
                                context -> globalList(context, SanctionType.MUTE))))
                .then(Commands.literal("warns")
                        .executes(PermissionUtil.withPermission("modtools.moderation.info",
                                context -> globalList(context, SanctionType.WARN))))
                .then(Commands.literal("history")
                        .then(playerArgument("modtools.moderation.info")
                                .executes(PermissionUtil.withPermission("modtools.moderation.info", ModerationCommands::history)))));
    }

    // region Argument shortcuts
    /** `<jugador>` with online-player suggestions. */
    private static RequiredArgumentBuilder<CommandSourceStack, String> playerArgument(String permissionNode) {
        // word() stops at the first space, so the name arrives as a single token. Whether it is a
        // valid name is only checked later, in resolveProfile.
        return Commands.argument("jugador", StringArgumentType.word())
                .suggests((context, builder) -> {
                    // Without the node the builder is returned untouched, so the source sees no
                    // names at all rather than an error.
                    if (!PermissionUtil.hasPermission(context.getSource(), permissionNode)) {
                        return builder.buildFuture();
                    }
                    // Only online players are suggested. An offline name can still be typed by
                    // hand and is resolved by PlayerLookup when the command runs.
                    return SharedSuggestionProvider.suggest(
                            context.getSource().getServer().getPlayerList().getPlayers().stream()
                                    .map(player -> player.getGameProfile().name()),
                            builder);
                });
    }

    /** `<jugador>` with suggestions limited to players who have one of the given active sanctions. */
    private static RequiredArgumentBuilder<CommandSourceStack, String> playerWithActiveArgument(String permissionNode,
                                                                                                SanctionType... types) {
        // This argument is also named "jugador", so handlers read it exactly as they read
        // playerArgument.
        return Commands.argument("jugador", StringArgumentType.word())
                .suggests((context, builder) -> {
                    if (!PermissionUtil.hasPermission(context.getSource(), permissionNode)) {
                        return builder.buildFuture();
                    }
                    // The varargs types decide whose names appear. /unban passes both BAN and
                    // TEMPBAN, so a player with either one is offered.
                    return SharedSuggestionProvider.suggest(
                            ActiveSanctionCache.playerNamesWithActiveTypes(types), builder);
                });
    }

    /** `<tiempo>` argument with duration suggestions (placeholder). */
    private static RequiredArgumentBuilder<CommandSourceStack, String> durationArgument() {
        // The duration is taken as a raw word here and only parsed at execution by
        // parseDurationOrFail, so malformed text still reaches the handler.
        return Commands.argument("tiempo", StringArgumentType.word())
                .suggests(ModerationCommands::suggestDurations);
    }

    /** Makes the node executable and adds the optional trailing `<razon>` argument. */
    private static <T> RequiredArgumentBuilder<CommandSourceStack, T> withOptionalReason(
            RequiredArgumentBuilder<CommandSourceStack, T> node, String permissionNode, Command<CommandSourceStack> executor) {
        // The same executor is attached twice, once without and once with the reason. Because
        // greedyString swallows the rest of the input including spaces, razon has to be the last
        // argument in the chain.
        return node.executes(PermissionUtil.withPermission(permissionNode, executor))
                .then(Commands.argument("razon", StringArgumentType.greedyString())
                        .executes(PermissionUtil.withPermission(permissionNode, executor)));
    }
    // endregion

    // region Sanctions

    private static int ban(CommandContext<CommandSourceStack> context) {
        // The reason is read here a second time, after applyAndRespond has already validated it.
        // Both reads take the same argument, so the text stored is the text that was checked.
        return applyAndRespond(context, SanctionType.BAN,
                target -> SanctionService.apply(context.getSource().getServer(), target.id(), target.name(),
                        SanctionType.BAN, null, reasonOrDefault(context, SanctionType.BAN),
                        reasonTranslationKey(context, SanctionType.BAN), staffName(context), null, -1));
    }

    /**
     * The duration is parsed before the reason check and the name lookup, so a bad duration is
     * reported first.
     */
    private static int tempban(CommandContext<CommandSourceStack> context) {
        Duration duration = parseDurationOrFail(context);
        // parseDurationOrFail has already sent the failure message, so this branch only returns 0.
        if (duration == null) {
            return 0;
        }
        // The parsed duration is captured by the lambda and handed to the service together with
        // the TEMPBAN type.
        return applyAndRespond(context, SanctionType.TEMPBAN,
                target -> SanctionService.apply(context.getSource().getServer(), target.id(), target.name(),
                        SanctionType.TEMPBAN, duration, reasonOrDefault(context, SanctionType.TEMPBAN),
                        reasonTranslationKey(context, SanctionType.TEMPBAN), staffName(context), null, -1));
    }

    /**
     * Identical to ban except for the type. The duration argument is null because this command has
     * no time argument.
     */
    private static int mute(CommandContext<CommandSourceStack> context) {
        return applyAndRespond(context, SanctionType.MUTE,
                target -> SanctionService.apply(context.getSource().getServer(), target.id(), target.name(),
                        SanctionType.MUTE, null, reasonOrDefault(context, SanctionType.MUTE),
                        reasonTranslationKey(context, SanctionType.MUTE), staffName(context), null, -1));
    }

    /**
     * A temporary mute is recorded with the MUTE type plus a duration, which is the same type
     * /unmute asks the service to revert.
     */
    private static int tempmute(CommandContext<CommandSourceStack> context) {
        Duration duration = parseDurationOrFail(context);
        if (duration == null) {
            return 0;
        }
        // The result type given to applyAndRespond is MUTE as well, so broadcast behaviour follows
        // whatever SanctionService.broadcasts says for MUTE.
        return applyAndRespond(context, SanctionType.MUTE,
                target -> SanctionService.apply(context.getSource().getServer(), target.id(), target.name(),
                        SanctionType.MUTE, duration, reasonOrDefault(context, SanctionType.MUTE),
                        reasonTranslationKey(context, SanctionType.MUTE), staffName(context), null, -1));
    }

    /**
     * A warning carries no duration. It later becomes eligible for /unwarn through the active
     * cache.
     */
    private static int warn(CommandContext<CommandSourceStack> context) {
        return applyAndRespond(context, SanctionType.WARN,
                target -> SanctionService.apply(context.getSource().getServer(), target.id(), target.name(),
                        SanctionType.WARN, null, reasonOrDefault(context, SanctionType.WARN),
                        reasonTranslationKey(context, SanctionType.WARN), staffName(context), null, -1));
    }

    /**
     * KICK goes through the same apply path. Whether the executor gets direct feedback depends on
     * SanctionService.broadcasts(KICK).
     */
    private static int kick(CommandContext<CommandSourceStack> context) {
        return applyAndRespond(context, SanctionType.KICK,
                target -> SanctionService.apply(context.getSource().getServer(), target.id(), target.name(),
                        SanctionType.KICK, null, reasonOrDefault(context, SanctionType.KICK),
                        reasonTranslationKey(context, SanctionType.KICK), staffName(context), null, -1));
    }

    /**
     * Tries BAN first and asks for TEMPBAN only when no BAN was reverted. If the player has both,
     * one call lifts only the BAN. If the first future fails, thenCompose never runs the second
     * call.
     */
    private static int unban(CommandContext<CommandSourceStack> context) {
        return revertAndRespond(context,
                target -> SanctionService.revertLast(context.getSource().getServer(), target.id(), SanctionType.BAN)
                        .thenCompose(reverted -> reverted.isPresent()
                                ? CompletableFuture.completedFuture(reverted)
                                : SanctionService.revertLast(context.getSource().getServer(), target.id(), SanctionType.TEMPBAN)),
                SanctionType.BAN, SanctionType.TEMPBAN);
    }

    /**
     * Only MUTE is reverted, and tempmute records its sanctions as MUTE too.
     */
    private static int unmute(CommandContext<CommandSourceStack> context) {
        return revertAndRespond(context,
                target -> SanctionService.revertLast(context.getSource().getServer(), target.id(), SanctionType.MUTE),
                SanctionType.MUTE);
    }

    /**
     * Bold text in the warning type's own color, used for the literal "WARN" inside both /unwarn
     * messages.
     */
    private static final Style WARN_STYLE = Style.EMPTY.withColor(SanctionType.WARN.color()).withBold(true);

    /**
     * The "warn" argument is declared with a minimum of 1, so Brigadier rejects 0 or negative
     * numbers before this method runs.
     */
    private static int unwarn(CommandContext<CommandSourceStack> context) {
        int index = IntegerArgumentType.getInteger(context, "warn");
        // The name is resolved before the cache is read, because the cache is keyed by the
        // profile's id.
        Optional<GameProfile> target = resolveProfile(context, StringArgumentType.getString(context, "jugador"));
        if (target.isEmpty()) {
            context.getSource().sendFailure(ModToolsMessages.translated("error.modtools.moderation.player_not_found"));
            return 0;
        }

        // The filter here matches the one in suggestWarnIndices, so a number suggested on tab
        // points to the same warning, provided the cache has not changed in between.
        List<Sanction> active = ActiveSanctionCache.forPlayer(target.get().id()).stream()
                .filter(sanction -> sanction.type() == SanctionType.WARN)
                .toList();
        // With two active warnings, index 3 fails here. The same message is sent when the player
        // has no active warnings at all.
        if (index < 1 || index > active.size()) {
            Component message = Component.translatable("command.modtools.moderation.no_numbered_warn_prefix")
                    .withStyle(WHITE)
                    .append(Component.literal("WARN").withStyle(WARN_STYLE))
                    .append(Component.translatable("command.modtools.moderation.no_numbered_warn_suffix")
                            .withStyle(WHITE));
            context.getSource().sendFailure(ModToolsMessages.of(message));
            return 0;
        }
        // Turns the 1-based number the user typed into a list position: "/unwarn X 1" selects
        // active.get(0).
        Sanction selected = active.get(index - 1);

        // The revert runs asynchronously. This method returns before it finishes, and all feedback
        // comes from the callback.
        SanctionService.revertOne(context.getSource().getServer(), selected)
                .whenComplete((reverted, error) -> {
                    // An exceptional completion means the revert itself failed, which is reported
                    // as an internal error.
                    if (error != null) {
                        context.getSource().sendFailure(ModToolsMessages.translated("error.modtools.moderation.unwarn_internal"));
                        return;
                    }
                    // An empty result means the service reverted nothing for this warning, which
                    // is reported as an inactive warning.
                    if (reverted.isEmpty()) {
                        context.getSource().sendFailure(ModToolsMessages.translated("error.modtools.moderation.warn_inactive"));
                        return;
                    }
                    Component warnMessage = Component.translatable("command.modtools.moderation.unwarn_prefix")
                            .withStyle(WHITE)
                            .append(Component.literal("WARN").withStyle(WARN_STYLE))
                            .append(Component.translatable("command.modtools.moderation.unwarn_suffix", index,
                                    target.get().name()).withStyle(WHITE));
                    // The index and name are the values captured before the async call, so the
                    // message shows the number the user typed.
                    context.getSource().sendSuccess(() -> ModToolsMessages.of(warnMessage), true);
                });
        // Returns 1 as soon as the revert is dispatched, so the command result does not say
        // whether the revert succeeded.
        return 1;
    }
    // endregion

    // region List & history

    /**
     * {@code /<tipo>list}: the last {@link #RECENT_LIMIT} entries of a given type.
     * The type is what the command names (BAN → /banlist, WARN → /warns...).
     */
    private static int globalList(CommandContext<CommandSourceStack> context, SanctionType type) {
        // The query runs on the database executor. Both the error and the success branches are
        // wrapped in server.execute, so every message is sent from the server thread.
        Database.submit(() -> SanctionRepository.recentGlobalByType(type, RECENT_LIMIT))
                .whenComplete((recent, error) -> context.getSource().getServer().execute(() -> {
                    if (error != null) {
                        // The root cause is logged for operators, while the player only sees a
                        // generic translated error.
                        ModTools.LOGGER.error("[MODTOOLS] Could not read the sanction list", Database.rootCause(error));
                        context.getSource().sendFailure(ModToolsMessages.translated("error.modtools.moderation.list_internal"));
                        return;
                    }
                    // The count is the number of rows actually returned, at most RECENT_LIMIT.
                    // With three bans stored the header shows 3; with fifteen it shows 10.
                    Component header = Component.translatable("command.modtools.moderation.recent_header",
                                    type.displayName().withStyle(Style.EMPTY.withColor(type.color()).withBold(true)),
                                    recent.size())
                            .withStyle(WHITE);
                    context.getSource().sendSuccess(() -> ModToolsMessages.of(header), false);
                    // Rows are numbered from 1. index is copied into a new local on each pass
                    // because the sendSuccess lambda can only capture effectively final values.
                    for (int i = 0; i < recent.size(); i++) {
                        Sanction sanction = recent.get(i);
                        int index = i + 1;
                        context.getSource().sendSuccess(() -> globalListRow(index, sanction), false);
                    }
                }));
        // Returns before the query completes, so 1 only means the read was started.
        return 1;
    }

    /** One row of {@code /<tipo>list}: number, player, reason and date — no type, it is
     * already in the header. */
    private static Component globalListRow(int index, Sanction sanction) {
        // Each row starts with a two-space indent and the number, for example "  1. ", followed by
        // the player name in the highlight color.
        return Component.literal("  " + index + ". ")
                .append(Component.literal(sanction.playerName()).withStyle(PLAYER_NAME))
                .append(Component.literal(" - ").withStyle(GRAY))
                .append(reasonComponent(sanction))
                .append(Component.literal(" (" + formatDate(sanction.createdAt()) + ")").withStyle(GRAY));
    }

    /**
     * Unlike globalList, this needs a resolved profile first, because the query is keyed by player
     * id.
     */
    private static int history(CommandContext<CommandSourceStack> context) {
        Optional<GameProfile> target = resolveProfile(context, StringArgumentType.getString(context, "jugador"));
        if (target.isEmpty()) {
            context.getSource().sendFailure(ModToolsMessages.translated("error.modtools.moderation.player_not_found"));
            return 0;
        }
        // The name is captured once so that the log line and the header both use the resolved
        // profile name rather than the typed text.
        String name = target.get().name();

        // At most HISTORY_LIMIT rows are read for this one player.
        Database.submit(() -> SanctionRepository.recentByPlayer(target.get().id(), HISTORY_LIMIT))
                .whenComplete((recent, error) -> context.getSource().getServer().execute(() -> {
                    if (error != null) {
                        // The player name fills the {} placeholder and the unwrapped root cause is
                        // passed as the final argument.
                        ModTools.LOGGER.error("[MODTOOLS] Could not read the history for {}", name,
                                Database.rootCause(error));
                        context.getSource().sendFailure(ModToolsMessages.translated(
                                "error.modtools.moderation.history_internal"));
                        return;
                    }
                    context.getSource().sendSuccess(() -> ModToolsMessages.translated(
                            "command.modtools.moderation.history_header", name, recent.size()), false);
                    // The same numbering and capture pattern as globalList, with historyRow in
                    // place of globalListRow.
                    for (int i = 0; i < recent.size(); i++) {
                        Sanction sanction = recent.get(i);
                        int index = i + 1;
                        context.getSource().sendSuccess(() -> historyRow(index, sanction), false);
                    }
                }));
        return 1;
    }

    /** One row of {@code /history}: number, the type (bold, in its own color), reason and date. */
    private static Component historyRow(int index, Sanction sanction) {
        // The style is built per row because each row can hold a different sanction type with its
        // own color.
        Style typeStyle = Style.EMPTY.withColor(sanction.type().color()).withBold(true);
        return Component.literal("  " + index + ". ")
                .append(sanction.type().displayName().withStyle(typeStyle))
                .append(Component.literal(" - ").withStyle(GRAY))
                .append(reasonComponent(sanction))
                .append(Component.literal(" (" + formatDate(sanction.createdAt()) + ")").withStyle(GRAY));
    }
    // endregion

    // region Helpers

    private static String formatDate(long epochMillis) {
        // Uses the server's default time zone, so every viewer sees times on the server's clock.
        return DATE_FORMAT.format(Instant.ofEpochMilli(epochMillis).atZone(ZoneId.systemDefault()));
    }

    /**
     * Parses a {@code /tempban} or {@code /tempmute} duration bounded to
     * [{@code MIN_DURATION}, {@code MAX_SANCTION_DURATION}]; on failure it reports the error
     * and returns {@code null}.
     */
    private static Duration parseDurationOrFail(CommandContext<CommandSourceStack> context) {
        // Both bounds come from DurationFormat, and whatever string parseInRange is given is the
        // raw "tiempo" word.
        try {
            return DurationFormat.parseInRange(StringArgumentType.getString(context, "tiempo"),
                    DurationFormat.MIN_DURATION, DurationFormat.MAX_SANCTION_DURATION);
        } catch (RuntimeException e) {
            context.getSource().sendFailure(ModToolsMessages.of(
                    Component.translatable("error.modtools.moderation.invalid_duration")));
            // Returning null tells tempban and tempmute to stop, since the failure has already
            // been reported.
            return null;
        }
    }

    /** Duration placeholder (there is no smart suggestion mechanism). */
    private static CompletableFuture<Suggestions> suggestDurations(
            CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
        // A single fixed hint string is offered whatever has been typed so far. Unlike the player
        // suggestions, it is not gated by a permission check.
        return SharedSuggestionProvider.suggest(new String[] {"<tiempo (h/d)>"}, builder);
    }

    /** Suggests the 1-based index of each active warning of the target, with its reason as tooltip. */
    private static CompletableFuture<Suggestions> suggestWarnIndices(
            CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
        // Without the unwarn node, no warning numbers or reasons are revealed.
        if (!PermissionUtil.hasPermission(context.getSource(), "modtools.moderation.unwarn")) {
            return builder.buildFuture();
        }
        // The "jugador" argument is available here because "warn" follows it in the tree. An
        // invalid or unknown name simply yields no suggestions.
        Optional<GameProfile> target = resolveProfile(context, StringArgumentType.getString(context, "jugador"));
        if (target.isEmpty()) {
            return builder.buildFuture();
        }
        List<Sanction> active = ActiveSanctionCache.forPlayer(target.get().id()).stream()
                .filter(sanction -> sanction.type() == SanctionType.WARN)
                .toList();
        // Numbers follow the filtered list order. Two active warnings are offered as 1 and 2, each
        // with its reason as the tooltip.
        for (int i = 0; i < active.size(); i++) {
            builder.suggest(i + 1, Component.literal(active.get(i).reason()));
        }
        return builder.buildFuture();
    }

    /** The optional {@code razon} if present, otherwise the service's default reason for the type. */
    private static String reasonOrDefault(CommandContext<CommandSourceStack> context, SanctionType type) {
        try {
            // Brigadier's getString throws IllegalArgumentException when no argument with that
            // name was parsed, which happens on the branch without a reason.
            return StringArgumentType.getString(context, "razon");
        } catch (IllegalArgumentException e) {
            // The default reason is later checked by applyAndRespond in the same way as typed
            // text.
            return SanctionService.defaultReason(type);
        }
    }

    /** Empty when the command passed an explicit {@code razon} (raw text kept in
     * {@code reason}); otherwise the lang key of the default reason, so the text is resolved in
     * the viewer's language. */
    private static String reasonTranslationKey(CommandContext<CommandSourceStack> context, SanctionType type) {
        try {
            // The value is read only to find out whether razon exists; it is then discarded.
            StringArgumentType.getString(context, "razon");
            // An explicit reason yields an empty key, which is the same condition reasonOrDefault
            // uses to return the typed text, so the two always agree.
            return "";
        } catch (IllegalArgumentException e) {
            return SanctionService.defaultReasonTranslationKey(type);
        }
    }

    /**
     * Renders a sanction's reason. Without a lang key the stored text is shown literally;
     * with one, {@code translatableWithFallback} shows the stored text when the key has no
     * translation instead of the raw key.
     */
    private static Component reasonComponent(Sanction sanction) {
        // isBlank also covers the empty key stored for explicitly typed reasons, so those render
        // literally.
        String key = SanctionService.reasonTranslationKey(sanction);
        return key.isBlank()
                ? Component.literal(sanction.reason())
                : Component.translatableWithFallback(key, sanction.reason());
    }

    /** Name of who executes the command (console included). */
    private static String staffName(CommandContext<CommandSourceStack> context) {
        // getEntity() is null for the console, and instanceof is false for null. Any source that
        // is not a ServerPlayer is therefore recorded as "Console".
        return context.getSource().getEntity() instanceof ServerPlayer player
                ? player.getGameProfile().name()
                : "Console";
    }

    /** Resolves the target, rejecting invalid player names. */
    private static Optional<GameProfile> resolveProfile(CommandContext<CommandSourceStack> context, String name) {
        // A name that fails validation is treated exactly like an unknown player, so callers
        // report player_not_found and PlayerLookup never receives it.
        if (!NetworkValidation.isPlayerName(name)) {
            return Optional.empty();
        }
        return PlayerLookup.resolve(context.getSource().getServer(), name);
    }

    /**
     * Applies a sanction and reports the result. If the reason is blank or longer than
     * 512 characters, the command is rejected before the target is looked up.
     */
    private static int applyAndRespond(CommandContext<CommandSourceStack> context, SanctionType type, ApplyAction action) {
        // The reason is validated whether it was typed or filled in by default.
        String reason = reasonOrDefault(context, type);
        // A 512-character reason passes and a 513-character one fails. A reason made only of
        // spaces is rejected as blank.
        if (!NetworkValidation.isNonBlankWithLengthAtMost(reason, 512)) {
            context.getSource().sendFailure(ModToolsMessages.translated(
                    "error.modtools.moderation.reason_length", 512));
            return 0;
        }
        // The target is looked up only after the reason has passed the check.
        Optional<GameProfile> target = resolveProfile(context, StringArgumentType.getString(context, "jugador"));
        if (target.isEmpty()) {
            context.getSource().sendFailure(ModToolsMessages.translated("error.modtools.moderation.player_not_found"));
            return 0;
        }
        // The callback runs when the action's future completes. It receives no error argument, so
        // only completed results produce a message.
        action.run(target.get()).thenAccept(result -> {
            if (!result.success()) {
                // A failed result shows the service's own message as a failure to the executor.
                context.getSource().sendFailure(ModToolsMessages.of(result.message()));
            } else if (!SanctionService.broadcasts(type)) {
                // Only types that are not broadcast get direct feedback to the executor.
                context.getSource().sendSuccess(() -> ModToolsMessages.of(result.message()), true);
            }
        });
        // Returns 1 once the service call is dispatched, whatever the result turns out to be.
        return 1;
    }

    /** Reverts the sanction resolved by {@code action}, or fails with "no active {@code typesIfNone}". */
    private static int revertAndRespond(CommandContext<CommandSourceStack> context,
                                        RevertAction action, SanctionType... typesIfNone) {
        // The same name resolution and player_not_found reporting as applyAndRespond, with no
        // reason step because reverts take none.
        Optional<GameProfile> target = resolveProfile(context, StringArgumentType.getString(context, "jugador"));
        if (target.isEmpty()) {
            context.getSource().sendFailure(ModToolsMessages.translated("error.modtools.moderation.player_not_found"));
            return 0;
        }
        // One of three outcomes: the future failed, a sanction was reverted, or nothing was found
        // to revert.
        action.run(target.get()).whenComplete((reverted, error) -> {
            if (error != null) {
                context.getSource().sendFailure(ModToolsMessages.translated("error.modtools.moderation.revert_internal"));
            } else if (reverted.isPresent()) {
                // The confirmation text comes from the service and is built from the sanction that
                // was actually reverted.
                context.getSource().sendSuccess(() -> SanctionService.buildRevertFeedback(reverted.get()), true);
            } else {
                // typesIfNone only shapes this message. For /unban it names both BAN and TEMPBAN.
                context.getSource().sendFailure(SanctionService.noActiveSanctionMessage(typesIfNone));
            }
        });
        return 1;
    }
    // endregion

    private ModerationCommands() {
    }
}
