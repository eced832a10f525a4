/*
 * Registers a "msg" branch under the mod's root command for managing automatic broadcast messages:
 * add, remove, list, interval, display duration, prefix, order and a status readout. Every
 * executor is wrapped in PermissionUtil.withPermission with the same node. Handlers read and write
 * AutoMessagesConfig and turn its boolean results and exceptions into failure feedback. A
 * successful interval change also resets the AutoMessageScheduler countdown. Handlers return 1 on
 * success and 0 on failure, except list, which returns the message count.
 */
package net.teldania.modtools.automessages.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.teldania.modtools.automessages.AutoMessage;
import net.teldania.modtools.automessages.AutoMessageScheduler;
import net.teldania.modtools.automessages.AutoMessagesConfig;
import net.teldania.modtools.permission.PermissionUtil;
import net.teldania.modtools.util.DurationFormat;
import net.teldania.modtools.util.LegacyText;
import net.teldania.modtools.util.ModToolsMessages;

@EventBusSubscriber(modid = "modtools")
public final class AutoMessageCommands {
    /**
     * One node guards every subcommand and also the index suggestions below.
     */
    private static final String PERMISSION = "modtools.messages";

    private static final Style WHITE = Style.EMPTY.withColor(ChatFormatting.WHITE);
    private static final Style HIGHLIGHT = Style.EMPTY.withColor(ModToolsMessages.HIGHLIGHT_COLOR).withBold(true);
    private static final Style DELETE_STYLE = Style.EMPTY.withColor(0xE74C3C).withBold(true);

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The argument names given here are read back by name in the handlers, so they must match.
        // greedyString takes the rest of the line, spaces included, for the message and the
        // prefix, while word takes a single token for time and duration.
        event.getDispatcher().register(PermissionUtil.rootCommand()
                .then(Commands.literal("msg")
                        .then(Commands.literal("add")
                                .then(Commands.argument("mensaje", StringArgumentType.greedyString())
                                        .executes(PermissionUtil.withPermission(PERMISSION, AutoMessageCommands::add))))
                        .then(Commands.literal("remove")
                                .then(Commands.argument("indice", IntegerArgumentType.integer(1))
                                        .suggests(AutoMessageCommands::suggestIndices)
                                        .executes(PermissionUtil.withPermission(PERMISSION, AutoMessageCommands::remove))))
                        .then(Commands.literal("list")
                                .executes(PermissionUtil.withPermission(PERMISSION, AutoMessageCommands::list)))
                        .then(Commands.literal("time")
                                .then(Commands.argument("tiempo", StringArgumentType.word())
                                        .suggests(AutoMessageCommands::suggestIntervals)
                                        .executes(PermissionUtil.withPermission(PERMISSION, AutoMessageCommands::time))))
                        .then(Commands.literal("duration")
                                .then(Commands.argument("segundos", StringArgumentType.word())
                                        .executes(PermissionUtil.withPermission(PERMISSION, AutoMessageCommands::duration))))
                        .then(Commands.literal("info")
                                .executes(PermissionUtil.withPermission(PERMISSION, AutoMessageCommands::info)))
                        .then(Commands.literal("prefix")
                                .then(Commands.argument("prefix", StringArgumentType.greedyString())
                                        .executes(PermissionUtil.withPermission(PERMISSION, AutoMessageCommands::prefix))))
                        .then(Commands.literal("order")
                                .then(Commands.literal("sequential")
                                        .executes(PermissionUtil.withPermission(PERMISSION, ctx -> order(ctx, false))))
                                .then(Commands.literal("random")
                                        .executes(PermissionUtil.withPermission(PERMISSION, ctx -> order(ctx, true)))))));
    }

    private static int add(CommandContext<CommandSourceStack> ctx) {
        String text = StringArgumentType.getString(ctx, "mensaje");
        if (!AutoMessagesConfig.addMessage(new AutoMessage(text))) {
            ctx.getSource().sendFailure(ModToolsMessages.translated("error.modtools.automessages.add_failed"));
            return 0;
        }
        ctx.getSource().sendSuccess(() -> ModToolsMessages.translated("message.modtools.automessages.added"), true);
        return 1;
    }

    private static int remove(CommandContext<CommandSourceStack> ctx) {
        int index = IntegerArgumentType.getInteger(ctx, "indice");
        // Users count from 1 and the config counts from 0, so "remove 1" asks for index 0. Any
        // false result is reported as a remove failure.
        if (!AutoMessagesConfig.removeMessage(index - 1)) {
            ctx.getSource().sendFailure(ModToolsMessages.translated("error.modtools.automessages.remove_failed"));
            return 0;
        }
        ctx.getSource().sendSuccess(() -> ModToolsMessages.translated("message.modtools.automessages.removed"), true);
        return 1;
    }

    private static int list(CommandContext<CommandSourceStack> ctx) {
        List<AutoMessage> messages = AutoMessagesConfig.messages();
        if (messages.isEmpty()) {
            ctx.getSource().sendSuccess(() -> ModToolsMessages.translated("gui.modtools.automessages.empty"), false);
            // An empty list still sends its feedback as success, but the command result is 0.
            return 0;
        }

        MutableComponent body = Component.empty();
        for (int i = 0; i < messages.size(); i++) {
            // The newline goes only between entries, so the block has no leading blank line.
            if (i > 0) {
                body = body.append(Component.literal("\n"));
            }
            // Each entry reads "N. text [delete]". The stored text is parsed for legacy color
            // codes after a white default, and N uses the same 1-based numbering that remove
            // expects.
            body = body.append(Component.literal((i + 1) + ". ").withStyle(WHITE))
                    .append(LegacyText.parse("&f" + messages.get(i).text()))
                    .append(Component.literal(" ").withStyle(WHITE))
                    .append(deleteButton(i + 1));
        }
        // body is reassigned in the loop, so this effectively final copy is what the feedback
        // lambda captures.
        Component finalBody = body;
        ctx.getSource().sendSuccess(() -> ModToolsMessages.blockTranslated("command.modtools.automessages.list_title", finalBody), false);
        // The command result is the number of messages listed.
        return messages.size();
    }

    /**
     * A click runs the remove command with the 1-based index as the clicking player, so the
     * permission check applies again. Hovering shows a tooltip.
     */
    private static Component deleteButton(int index) {
        Style style = DELETE_STYLE
                .withClickEvent(new ClickEvent.RunCommand("/mt msg remove " + index))
                .withHoverEvent(new HoverEvent.ShowText(Component.translatable("gui.modtools.automessages.delete_tooltip")));
        return Component.translatable("command.modtools.automessages.delete_button").withStyle(style);
    }

    private static int time(CommandContext<CommandSourceStack> ctx) {
        String value = StringArgumentType.getString(ctx, "tiempo");
        try {
            // There are two failure paths. A false return is reported as a save failure, and any
            // RuntimeException while setting is reported as an invalid interval.
            if (!AutoMessagesConfig.setIntervalLabel(value)) {
                ctx.getSource().sendFailure(ModToolsMessages.translated("error.modtools.settings.interval_save_failed"));
                return 0;
            }
        } catch (RuntimeException ignored) {
            ctx.getSource().sendFailure(ModToolsMessages.translated("error.modtools.automessages.invalid_interval"));
            return 0;
        }
        // Reached only after a successful change. Resetting here makes the scheduler countdown
        // start over, but only when the interval was actually set.
        AutoMessageScheduler.resetCountdown();
        ctx.getSource().sendSuccess(() -> ModToolsMessages.translated("command.modtools.automessages.interval_updated", value), true);
        return 1;
    }

    private static int duration(CommandContext<CommandSourceStack> ctx) {
        String value = StringArgumentType.getString(ctx, "segundos");
        try {
            if (!AutoMessagesConfig.setDisplaySeconds(value)) {
                ctx.getSource().sendFailure(ModToolsMessages.translated("error.modtools.settings.duration_save_failed"));
                return 0;
            }
        } catch (RuntimeException ignored) {
            ctx.getSource().sendFailure(ModToolsMessages.translated("error.modtools.automessages.invalid_duration"));
            return 0;
        }
        // The confirmation shows the duration as the config now formats it, not the raw argument.
        ctx.getSource().sendSuccess(() -> ModToolsMessages.translated("command.modtools.automessages.duration_updated",
                AutoMessagesConfig.displaySecondsLabel()), true);
        return 1;
    }

    private static int info(CommandContext<CommandSourceStack> ctx) {
        // remainingMillis is relative, and DurationFormat.remaining receives an absolute time.
        // With 90000 ms left, it gets the current time plus 90000.
        long remaining = AutoMessageScheduler.remainingMillis();
        Component remainingLabel = DurationFormat.remaining(System.currentTimeMillis() + remaining);
        // Builds a single line with interval, next run and display duration, each value in the
        // highlight style between white labels.
        Component message = Component.translatable("command.modtools.automessages.interval_label").withStyle(WHITE)
                .append(Component.literal(AutoMessagesConfig.intervalLabel()).withStyle(HIGHLIGHT))
                .append(Component.translatable("command.modtools.automessages.next_label").withStyle(WHITE))
                .append(remainingLabel.copy().withStyle(HIGHLIGHT))
                .append(Component.translatable("command.modtools.automessages.duration_label").withStyle(WHITE))
                .append(Component.literal(AutoMessagesConfig.displaySecondsLabel()).withStyle(HIGHLIGHT));
        ctx.getSource().sendSuccess(() -> ModToolsMessages.of(message), false);
        return 1;
    }

    private static int prefix(CommandContext<CommandSourceStack> ctx) {
        String value = StringArgumentType.getString(ctx, "prefix");
        try {
            if (!AutoMessagesConfig.setPrefix(value)) {
                ctx.getSource().sendFailure(ModToolsMessages.translated("error.modtools.settings.prefix_save_failed"));
                return 0;
            }
        } catch (RuntimeException ignored) {
            ctx.getSource().sendFailure(ModToolsMessages.translated("error.modtools.settings.prefix_too_long"));
            return 0;
        }
        ctx.getSource().sendSuccess(() -> ModToolsMessages.translated("command.modtools.automessages.prefix_updated"), true);
        return 1;
    }

    /**
     * The flag picks random order when true and sequential when false; the confirmation names the
     * chosen mode.
     */
    private static int order(CommandContext<CommandSourceStack> ctx, boolean random) {
        if (!AutoMessagesConfig.setRandomOrder(random)) {
            ctx.getSource().sendFailure(ModToolsMessages.translated("error.modtools.automessages.order_save_failed"));
            return 0;
        }
        Component label = Component.translatable(random
                ? "gui.modtools.automessages.order_random"
                : "gui.modtools.automessages.order_sequential");
        ctx.getSource().sendSuccess(() -> ModToolsMessages.translated("command.modtools.automessages.order_updated", label), true);
        return 1;
    }

    private static CompletableFuture<Suggestions> suggestIndices(CommandContext<CommandSourceStack> ctx,
                                                                 SuggestionsBuilder builder) {
        // Without the permission no suggestions are offered, so message texts are not shown to
        // users who cannot run the command.
        if (!PermissionUtil.hasPermission(ctx.getSource(), PERMISSION)) {
            return builder.buildFuture();
        }
        List<AutoMessage> messages = AutoMessagesConfig.messages();
        for (int i = 0; i < messages.size(); i++) {
            // Offers 1-based numbers, matching list and remove, with each message's text as the
            // suggestion tooltip.
            builder.suggest(i + 1, Component.literal(messages.get(i).text()));
        }
        return builder.buildFuture();
    }

    private static CompletableFuture<Suggestions> suggestIntervals(CommandContext<CommandSourceStack> ctx,
                                                                   SuggestionsBuilder builder) {
        // These are fixed presets shown as suggestions only. The argument accepts any word, and
        // time checks it through the config.
        return SharedSuggestionProvider.suggest(new String[]{"01m", "05m", "15m", "30m", "60m"}, builder);
    }

    /**
     * The class holds only static handlers, so this constructor stops it from being instantiated.
     */
    private AutoMessageCommands() {}
}
