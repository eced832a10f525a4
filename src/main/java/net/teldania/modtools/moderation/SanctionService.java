/*
 * Records moderation sanctions in the database and undoes them, then reports the outcome to
 * players on the server thread. To apply a sanction, the input is checked, a row is inserted and
 * added to ActiveSanctionCache on a database worker, and then the server thread messages or
 * disconnects an online target, broadcasts bans and kicks, and completes the caller's future with
 * feedback. Each revert runs a repository operation on the worker, removes the reverted row from
 * the cache, and then tells an online player if their mute was lifted. The rest of the file builds
 * the chat, hover and disconnect-screen components that these paths and the command code display.
 */
package net.teldania.modtools.moderation;

import java.sql.SQLException;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.teldania.modtools.ModTools;
import net.teldania.modtools.data.Database;
import net.teldania.modtools.network.NetworkValidation;
import net.teldania.modtools.util.DurationFormat;
import net.teldania.modtools.util.LegacyText;
import net.teldania.modtools.util.ModToolsMessages;
import net.teldania.modtools.util.ModToolsSounds;

/**
 * Applies and reverts sanctions: persists to SQLite first, then (on the server thread)
 * notifies the player and broadcasts.
 */
public final class SanctionService {

    /**
     * Day/month/year with 24-hour time; buildRevertFeedback formats the sanction's creation
     * instant in the server's default time zone.
     */
    private static final DateTimeFormatter DATE_FORMAT =
            DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");

    /**
     * Shared base style that keeps plain message text white, so only the coloured type words stand
     * out.
     */
    private static final Style WHITE = Style.EMPTY.withColor(ChatFormatting.WHITE);


    /**
     * Colour of the appeal-channel label at the end of ban and tempban disconnect screens.
     */
    private static final int DISCORD_COLOR = 0x5865F2;

    /** Outcome sent back to the command source. */
    public record Result(boolean success, Component message) {
        /**
         * A success carries a component that is already built, with its styling and translation
         * decided by the caller.
         */
        public static Result ok(Component message) {
            return new Result(true, message);
        }

        /**
         * Wraps untranslated text as a literal in the white base style.
         */
        public static Result fail(String message) {
            return new Result(false, Component.literal(message).withStyle(WHITE));
        }

        /**
         * The arguments fill the placeholders of the translation key, for example the
         * 512-character limit in the reason-length error.
         */
        public static Result failTranslated(String key, Object... args) {
            return new Result(false, Component.translatable(key, args).withStyle(WHITE));
        }
    }

    /**
     * Lets a revert lambda throw the checked SQLException, which a plain Supplier cannot; revert()
     * leaves that exception for the Database.submit future to report.
     */
    @FunctionalInterface
    private interface RevertOperation {
        Optional<Sanction> run() throws SQLException;
    }

    /** Only these actions are visible to the whole server; warn/mute stay private. */
    public static boolean broadcasts(SanctionType type) {
        // The apply path uses this to decide whether to broadcast, so WARN and MUTE are seen only
        // by the target and the issuer.
        return type == SanctionType.BAN || type == SanctionType.TEMPBAN || type == SanctionType.KICK;
    }

    /** Default reason for each action type. */
    public static String defaultReason(SanctionType type) {
        // The switch covers all five constants. reasonTranslationKey compares stored reasons
        // against these exact strings, so editing one stops existing rows from matching their
        // translation.
        return switch (type) {
            case WARN -> "Advertencia por incumplir el reglamento del servidor.";
            case MUTE -> "Sancionado por incumplir las normas de chat del servidor.";
            case KICK -> "Kickeado por incumplir el reglamento del servidor.";
            case TEMPBAN, BAN -> "Sancionado por incumplir el reglamento del servidor.";
        };
    }

    /** Translation key for the default reason matching {@link #defaultReason(SanctionType)}. */
    public static String defaultReasonTranslationKey(SanctionType type) {
        // Locale.ROOT keeps the lower-casing independent of the server locale; TEMPBAN, for
        // example, becomes "message.modtools.moderation.default_tempban_reason".
        return "message.modtools.moderation.default_" + type.name().toLowerCase(Locale.ROOT) + "_reason";
    }

    /**
     * The translation key to render a stored reason with: the rule's key for a rule-based
     * sanction, the default-reason key for a default, or {@code ""} for a custom reason.
     */
    public static String reasonTranslationKey(Sanction sanction) {
        // A rule-based sanction never falls through to the default-reason check. If the stored
        // reason no longer equals the rule's name, or the rule is not found, the result is "".
        if (sanction.ruleId() != null) {
            return RulesConfig.find(sanction.ruleId())
                    .filter(rule -> rule.name().equals(sanction.reason()) && rule.hasTranslationKey())
                    .map(Rule::translationKey)
                    .orElse("");
        }
        // If the stored text is exactly the default for its type, the default key is used; any
        // other text counts as custom and gets "".
        return defaultReason(sanction.type()).equals(sanction.reason())
                ? defaultReasonTranslationKey(sanction.type())
                : "";
    }

    /**
     * Applies a sanction with a plain, untranslated reason.
     *
     * <p>Steps: (1) async persist → (2) server thread notifies the target, broadcasts
     * if needed and completes with the issuer's feedback.</p>
     */
    public static CompletableFuture<Result> apply(MinecraftServer server, UUID targetUuid,
                                                  String targetName, SanctionType type,
                                                  Duration duration, String reason,
                                                  String staffName, String ruleId, int stepIndex) {
        // An empty translation key makes translatedReason send the reason as a literal.
        return apply(server, targetUuid, targetName, type, duration, reason, "", staffName, ruleId, stepIndex);
    }

    /** Like the above, with a translation key used to localize the reason shown to the target. */
    public static CompletableFuture<Result> apply(MinecraftServer server, UUID targetUuid,
                                                  String targetName, SanctionType type,
                                                  Duration duration, String reason,
                                                  String reasonTranslationKey,
                                                  String staffName, String ruleId, int stepIndex) {
        // Reject invalid names, reasons and ids before anything is stored.
        if (!NetworkValidation.isPlayerName(targetName)) {
            // Each check returns a completed future with a failed Result instead of throwing, so a
            // caller reads every outcome the same way.
            return CompletableFuture.completedFuture(
                    Result.failTranslated("error.modtools.moderation.invalid_player_name"));
        }
        // The reason must be non-blank and at most 512 characters; the same number is passed on so
        // the error message can show the limit.
        if (!NetworkValidation.isNonBlankWithLengthAtMost(reason, 512)) {
            return CompletableFuture.completedFuture(
                    Result.failTranslated("error.modtools.moderation.reason_length",
                            512));
        }
        // A null ruleId is allowed and means the sanction is not tied to a rule; only its length
        // is limited.
        if (ruleId != null && !NetworkValidation.hasLengthAtMost(ruleId, NetworkValidation.MAX_RULE_ID_LENGTH)) {
            return CompletableFuture.completedFuture(
                    Result.failTranslated("error.modtools.moderation.invalid_rule_id"));
        }
        if (!NetworkValidation.hasLengthAtMost(reasonTranslationKey, NetworkValidation.MAX_TRANSLATION_KEY_LENGTH)) {
            return CompletableFuture.completedFuture(
                    Result.failTranslated("error.modtools.moderation.invalid_rule_id"));
        }

        // One timestamp is used for both createdAt and the expiry base, so expiresAt minus
        // createdAt equals the duration exactly.
        long now = System.currentTimeMillis();
        // expiresAt is absolute epoch millis (0 = no expiry). An out-of-range duration fails
        // here with feedback instead of inside the future below.
        final long expiresAt;
        try {
            // A null duration gives 0, meaning no expiry. For example, a one-hour duration adds
            // 3,600,000 ms to now. Any RuntimeException from the range check or from the
            // overflow-checked add is caught below.
            expiresAt = duration == null ? 0L
                    : Math.addExact(now, DurationFormat.requireInRange(duration,
                            DurationFormat.MIN_DURATION, DurationFormat.MAX_SANCTION_DURATION).toMillis());
        } catch (RuntimeException ignored) {
            // The caller gets duration feedback straight away, and nothing is written to the
            // database.
            return CompletableFuture.completedFuture(Result.failTranslated(
                    "error.modtools.moderation.sanction_duration"));
        }
        // Id 0 marks a row that has not been inserted yet; the active flag is set to true here.
        Sanction sanction = new Sanction(0, targetUuid, targetName, ruleId, stepIndex, type,
                reason, now, expiresAt, true, staffName);

        // This future is completed only on the server thread, and always normally: save errors
        // become a failed Result rather than an exceptional completion.
        CompletableFuture<Result> result = new CompletableFuture<>();
        Database.submit(() -> {
                    // Runs on the database worker, so the insert and the cache update happen off
                    // the server thread.
                    long id = SanctionRepository.insert(sanction);
                    // A missing row id is reported as a save failure.
                    if (id < 1) {
                        throw new SQLException("SQLite did not return the inserted sanction id.");
                    }
                    // Rebuilt with the generated id, so the cache holds an entry that later
                    // reverts can match by id.
                    Sanction persisted = new Sanction(id, targetUuid, targetName, ruleId, stepIndex, type,
                            reason, now, expiresAt, true, staffName);
                    // The cache is updated only after the insert succeeded, so it never holds a
                    // row that was not stored.
                    ActiveSanctionCache.add(persisted);
                    return persisted;
                })
                .whenComplete((persisted, error) -> server.execute(() -> {
                    // On failure, nothing is sent to the target and nothing is broadcast; only the
                    // issuer gets a generic save error.
                    if (error != null) {
                        // The root cause goes to the log, while the issuer sees only a translated
                        // message.
                        ModTools.LOGGER.error("[MODTOOLS] Could not save the sanction for {}",
                                targetName, Database.rootCause(error));
                        result.complete(Result.failTranslated(
                                "error.modtools.moderation.save_internal"));
                        return;
                    }
                    // The lookup is by UUID. An offline target gets no message, but the sanction
                    // is still stored and a broadcast still happens.
                    ServerPlayer online = server.getPlayerList().getPlayer(targetUuid);
                    if (online != null) {
                        // Kick, tempban and ban disconnect the player here, before the broadcast
                        // goes out to the remaining players.
                        notifyOnline(online, type, translatedReason(reason, reasonTranslationKey), expiresAt);
                    }
                    if (broadcasts(type)) {
                        broadcast(server, targetName, type);
                    }
                    // Completed last, so the issuer's feedback comes after the target was handled
                    // and the broadcast was sent.
                    result.complete(Result.ok(applyFeedback(type, targetName)));
                }));
        return result;
    }

    /** Reverts the latest active sanction of the given type. */
    public static CompletableFuture<Optional<Sanction>> revertLast(MinecraftServer server,
                                                                   UUID targetUuid, SanctionType type) {
        // The time passed to the repository is read when the lambda runs on the worker, not when
        // this method is called.
        return revert(server, targetUuid,
                () -> SanctionRepository.revertLast(targetUuid, type, System.currentTimeMillis()),
                "Could not revert a sanction of type " + type);
    }

    /** Reverts the active sanction for one step of a rule. */
    public static CompletableFuture<Optional<Sanction>> revertRuleStep(MinecraftServer server,
                                                                       UUID targetUuid, String ruleId,
                                                                       int stepIndex) {
        // A rule step is identified by the pair of ruleId and stepIndex.
        return revert(server, targetUuid,
                () -> SanctionRepository.revertRuleStep(
                        targetUuid, ruleId, stepIndex, System.currentTimeMillis()),
                "Could not revert step " + stepIndex + " of rule " + ruleId);
    }

    /** Reverts exactly this sanction. */
    public static CompletableFuture<Optional<Sanction>> revertOne(MinecraftServer server, Sanction sanction) {
        // The repository reports only success or failure, so on success the sanction the caller
        // passed in is returned and later used for the mute check.
        return revert(server, sanction.playerUuid(),
                () -> SanctionRepository.revertOne(sanction.id(), System.currentTimeMillis())
                        ? Optional.of(sanction) : Optional.empty(),
                "Could not revert sanction " + sanction.id());
    }

    /**
     * Unlike apply, a database failure completes the future exceptionally with the root cause. An
     * empty Optional means nothing matched, and the caller turns that into
     * noActiveSanctionMessage.
     */
    private static CompletableFuture<Optional<Sanction>> revert(MinecraftServer server, UUID targetUuid,
                                                                RevertOperation operation, String errorMessage) {
        CompletableFuture<Optional<Sanction>> result = new CompletableFuture<>();
        Database.submit(() -> {
            Optional<Sanction> reverted = operation.run();
            // The cache entry is removed on the worker, only for a row that was actually reverted.
            reverted.ifPresent(ActiveSanctionCache::remove);
            return reverted;
        }).whenComplete((reverted, error) -> server.execute(() -> {
            if (error != null) {
                Throwable cause = Database.rootCause(error);
                ModTools.LOGGER.error("[MODTOOLS] {}", errorMessage, cause);
                result.completeExceptionally(cause);
                return;
            }
            // Runs on the server thread because it looks the player up and sends a chat message.
            reverted.ifPresent(sanction -> notifyIfMuteLifted(server, targetUuid, sanction.type()));
            result.complete(reverted);
        }));
        return result;
    }

    /** Tells an online player that their mute was lifted. */
    private static void notifyIfMuteLifted(MinecraftServer server, UUID targetUuid, SanctionType type) {
        // Only a lifted mute is announced; reverting any other type sends the player nothing.
        if (type != SanctionType.MUTE) {
            return;
        }
        // An offline player is not told now, and nothing is queued for them.
        ServerPlayer online = server.getPlayerList().getPlayer(targetUuid);
        if (online != null) {
            online.sendSystemMessage(ModToolsMessages.translated("message.modtools.moderation.mute_lifted"));
        }
    }

    /**
     * Confirmation for a revert. The type word uses the stored sanction's type and colour;
     * hovering it shows the type, creation date and issuing staff.
     */
    public static Component buildRevertFeedback(Sanction sanction) {
        // The tooltip shows the type name, the creation time formatted with DATE_FORMAT, and the
        // staff member who issued the sanction.
        Component tooltip = Component.translatable("message.modtools.moderation.revert_tooltip",
                sanction.type().displayName(),
                DATE_FORMAT.format(Instant.ofEpochMilli(sanction.createdAt()).atZone(ZoneId.systemDefault())),
                sanction.staffName());

        // typeWord returns a new component on each call, so styling it here does not affect other
        // messages.
        Component typeWord = typeWord(sanction.type()).withStyle(Style.EMPTY
                .withColor(sanction.type().color())
                .withBold(true)
                .withHoverEvent(new HoverEvent.ShowText(tooltip)));

        // The type word sits between a white prefix and a white suffix, and the suffix names the
        // player.
        Component line = Component.translatable("message.modtools.moderation.reverted_prefix")
                .withStyle(WHITE)
                .append(typeWord)
                .append(Component.translatable("message.modtools.moderation.reverted_suffix",
                        sanction.playerName()).withStyle(WHITE));
        return ModToolsMessages.of(line);
    }

    /** Feedback for a revert that found nothing, naming every selected type. */
    public static Component noActiveSanctionMessage(SanctionType... types) {
        // An empty types array gives the prefix followed directly by the suffix.
        MutableComponent body = Component.translatable("message.modtools.moderation.no_active_prefix")
                .withStyle(WHITE);

        // Each joiner goes before its item. For WARN, MUTE and BAN the body is: prefix, article
        // WARN, type_join, article MUTE, type_join_last, article BAN, suffix. With one type there
        // is no joiner.
        for (int i = 0; i < types.length; i++) {
            if (i > 0) {
                body = body.append(Component.translatable(
                                i == types.length - 1
                                        ? "message.modtools.moderation.type_join_last"
                                        : "message.modtools.moderation.type_join")
                        .withStyle(WHITE));
            }
            body = body.append(Component.translatable("message.modtools.moderation.type_article").withStyle(WHITE))
                    .append(typeWord(types[i]).withStyle(Style.EMPTY.withColor(types[i].color()).withBold(true)));
        }

        body = body.append(Component.translatable("message.modtools.moderation.no_active_suffix").withStyle(WHITE));
        return ModToolsMessages.of(body);
    }

    /** The display word for a type, unstyled so callers can colour it. */
    public static MutableComponent typeWord(SanctionType type) {
        // SanctionType.displayName creates a fresh translatable component each time, so callers
        // can style the result freely.
        return type.displayName();
    }

    /** What the issuer sees after a sanction is applied. */
    private static Component applyFeedback(SanctionType type, String targetName) {
        // WARN and MUTE show a coloured type word followed by an "applied to" phrase. Kick,
        // tempban and ban each use a full sentence key that takes the player's name.
        return switch (type) {
            case WARN, MUTE -> Component.literal("").withStyle(WHITE)
                    .append(typeWord(type).withStyle(Style.EMPTY.withColor(type.color()).withBold(true)))
                    .append(Component.translatable("message.modtools.moderation.applied_to", targetName)
                            .withStyle(WHITE));
            case KICK -> Component.translatable("message.modtools.moderation.player_kicked", targetName)
                    .withStyle(WHITE);
            case TEMPBAN -> Component.translatable("message.modtools.moderation.player_tempbanned", targetName)
                    .withStyle(WHITE);
            case BAN -> Component.translatable("message.modtools.moderation.player_banned", targetName)
                    .withStyle(WHITE);
        };
    }

    /** Localized reason when a key is given, with the raw reason as fallback. */
    private static Component translatedReason(String reason, String translationKey) {
        // A null or blank key sends the raw text. Otherwise the client shows the raw reason when
        // it lacks the key.
        return translationKey == null || translationKey.isBlank()
                ? Component.literal(reason)
                : Component.translatableWithFallback(translationKey, reason);
    }

    /** Warn/mute are private; kick/ban/tempban disconnect. */
    private static void notifyOnline(ServerPlayer player, SanctionType type, Component reason, long expiresAt) {
        // The switch covers every constant. Warn and mute leave the player connected, while the
        // others end their connection.
        switch (type) {
            case WARN, MUTE -> player.sendSystemMessage(buildPrivateNotice(type, reason));
            case KICK, TEMPBAN, BAN -> player.connection.disconnect(buildDisconnectMessage(type, reason, expiresAt));
        }
    }

    /** Private chat notice: prefix, sanction type and reason. */
    private static Component buildPrivateNotice(SanctionType type, Component reason) {
        // A legacy colour-code string that LegacyText.parse turns into a styled component.
        String prefixRaw = "&7[&#E05A5A&lMODTOOLS&7]";
        Component typeLine = Component.translatable("message.modtools.moderation.sanction_label",
                        type.displayName().withStyle(Style.EMPTY.withColor(type.color()).withBold(true)))
                .withStyle(WHITE);
        Component prefix = LegacyText.parse(prefixRaw);
        // The reason is copied before styling, so the caller's component is not changed.
        Component reasonLine = reason.copy().withStyle(WHITE);
        // Blank lines separate the prefix, the type line and the reason inside a single system
        // message.
        return Component.literal("\n").append(prefix)
                .append(Component.literal("\n\n")).append(typeLine)
                .append(Component.literal("\n\n")).append(reasonLine)
                .append(Component.literal("\n"));
    }

    /**
     * The kick/ban screen for a plain-text reason.
     *
     * <p>Layout separates the parts with blank lines: config prefix → action line →
     * reason → (tempban only) remaining time → (not for kicks) appeal line.</p>
     */
    public static Component buildDisconnectMessage(SanctionType type, String reason, long expiresAt) {
        // Public entry point for a plain-text reason, wrapped as a literal with no translation.
        return buildDisconnectMessage(type, Component.literal(reason), expiresAt);
    }

    /** The kick/ban screen for an already built reason component. */
    private static Component buildDisconnectMessage(SanctionType type, Component reason, long expiresAt) {
        // The bold style colours the type name, and the colour-only style colours the labels.
        Style typeStyle = Style.EMPTY.withColor(type.color()).withBold(true);
        Style typeColorOnly = Style.EMPTY.withColor(type.color());
        // Kicks use their own opening sentence; tempbans and bans share the ban sentence.
        Component openingLine = type == SanctionType.KICK
                ? Component.translatable("message.modtools.moderation.disconnect_kick",
                        type.displayName().withStyle(typeStyle)).withStyle(WHITE)
                : Component.translatable("message.modtools.moderation.disconnect_ban",
                        type.displayName().withStyle(typeStyle)).withStyle(WHITE);

        // The configured prefix uses legacy colour codes and is parsed into a component first.
        MutableComponent message = LegacyText.parse(ModerationSettings.disconnectPrefix()).copy()
                .append(Component.literal("\n\n")).append(openingLine)
                .append(Component.literal("\n\n"))
                .append(Component.translatable("message.modtools.moderation.reason_label")
                        .withStyle(typeColorOnly))
                .append(reason.copy().withStyle(WHITE));

        // The remaining time is worked out from expiresAt when the screen is built, and is skipped
        // when there is no expiry (0).
        if (type == SanctionType.TEMPBAN && expiresAt > 0) {
            message = message.append(Component.literal("\n\n"))
                    .append(Component.translatable("message.modtools.moderation.remaining_label")
                            .withStyle(typeColorOnly))
                    .append(DurationFormat.remainingDetailed(expiresAt).copy().withStyle(WHITE));
        }

        if (type != SanctionType.KICK) { // only bans/tempbans point at the appeal channel
            message = message.append(Component.literal("\n\n"))
                    .append(Component.translatable("message.modtools.moderation.appeal_prefix").withStyle(WHITE))
                    .append(Component.translatable("message.modtools.moderation.discord")
                            .withStyle(Style.EMPTY.withColor(DISCORD_COLOR)));
        }
        return message;
    }

    /**
     * Every player sees the target's name in the highlight colour, followed by the translated
     * broadcast text with the coloured type name.
     */
    private static void broadcast(MinecraftServer server, String targetName, SanctionType type) {
        PlayerList playerList = server.getPlayerList();
        Component message = Component.literal(targetName).withStyle(Style.EMPTY.withColor(ModToolsMessages.HIGHLIGHT_COLOR))
                .append(Component.translatable("notification.modtools.moderation.broadcast",
                                type.displayName().withStyle(Style.EMPTY.withColor(type.color()).withBold(true)))
                        .withStyle(WHITE));
        // false sends the message to chat rather than to the action-bar overlay.
        playerList.broadcastSystemMessage(ModToolsMessages.of(message), false);
        // The configured sound is played to every player after the message.
        ModToolsSounds.playToAll(playerList, ModerationSettings.broadcastSound());
    }

    /**
     * Private constructor, because the class is used only through its static methods.
     */
    private SanctionService() {
    }
}
