/*
 * Builds the clearlag command tree under the shared root command and sends each subcommand to a
 * handler that calls the config, scheduler, service or networking classes and reports the result
 * in chat. Every subcommand is wrapped with the same permission node. Registration runs whenever
 * RegisterCommandsEvent fires for this bus subscriber. Handlers return 1 on success and 0 after
 * sending a failure message. recovery, history and tp also need a player source, so running them
 * from the console ends in a command syntax error before any work is done.
 */
package net.teldania.modtools.clearlag.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.teldania.modtools.clearlag.ClearLagConfig;
import net.teldania.modtools.clearlag.ClearLagNotifier;
import net.teldania.modtools.clearlag.ClearLagScheduler;
import net.teldania.modtools.clearlag.ClearLagService;
import net.teldania.modtools.clearlag.network.ClearLagRecoveryNetworking;
import net.teldania.modtools.clearlag.network.ClearLagSourceData;
import net.teldania.modtools.permission.PermissionUtil;
import net.teldania.modtools.util.DurationFormat;
import net.teldania.modtools.util.ModToolsMessages;

@EventBusSubscriber(modid = "modtools")
public final class ClearLagCommands {
    /**
     * One permission node is passed to every subcommand wrapper, so a single grant covers
     * interval, force, status, recovery, history and tp.
     */
    private static final String PERMISSION = "modtools.clearlag";
    private static final Style WHITE = Style.EMPTY.withColor(ChatFormatting.WHITE);
    private static final Style HIGHLIGHT = Style.EMPTY.withColor(ModToolsMessages.HIGHLIGHT_COLOR).withBold(true);

    private ClearLagCommands() {
    }

    @SubscribeEvent // NeoForge
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // A handler runs only when its full path is typed. interval takes a single word, so its
        // value cannot contain spaces. tp takes a dimension string, which
        // StringArgumentType.string() allows to be quoted, then three integer coordinates, e.g. tp
        // "minecraft:the_nether" 10 64 -20; the colon in a namespaced id needs the quotes.
        event.getDispatcher().register(PermissionUtil.rootCommand()
                .then(Commands.literal("clearlag")
                        .then(Commands.literal("interval")
                                .then(Commands.argument("tiempo", StringArgumentType.word())
                                        .executes(PermissionUtil.withPermission(PERMISSION, ClearLagCommands::interval))))
                        .then(Commands.literal("force")
                                .executes(PermissionUtil.withPermission(PERMISSION, ClearLagCommands::force)))
                        .then(Commands.literal("status")
                                .executes(PermissionUtil.withPermission(PERMISSION, ClearLagCommands::status)))
                        .then(Commands.literal("recovery")
                                .executes(PermissionUtil.withPermission(PERMISSION, ClearLagCommands::recovery)))
                        .then(Commands.literal("history")
                                .executes(PermissionUtil.withPermission(PERMISSION, ClearLagCommands::history)))
                        .then(Commands.literal("tp")
                                .then(Commands.argument("dimension", StringArgumentType.string())
                                        .then(Commands.argument("x", IntegerArgumentType.integer())
                                                .then(Commands.argument("y", IntegerArgumentType.integer())
                                                        .then(Commands.argument("z", IntegerArgumentType.integer())
                                                                .executes(PermissionUtil.withPermission(PERMISSION, ClearLagCommands::teleport))))))))
        );
    }

    /**
     * A false return from setIntervalLabel is reported with the save-failed message. Any
     * RuntimeException it throws is reported as an invalid interval. Both paths return 0 before
     * the countdown is touched.
     */
    private static int interval(CommandContext<CommandSourceStack> ctx) {
        String value = StringArgumentType.getString(ctx, "tiempo");
        try {
            if (!ClearLagConfig.setIntervalLabel(value)) {
                ctx.getSource().sendFailure(ModToolsMessages.translated("error.modtools.settings.interval_save_failed"));
                return 0;
            }
        } catch (RuntimeException e) {
            ctx.getSource().sendFailure(ModToolsMessages.translated("error.modtools.clearlag.invalid_interval"));
            return 0;
        }
        // This line is reached only after a successful save, so a rejected or unsaved value never
        // resets the running countdown.
        ClearLagScheduler.resetCountdown();
        // Passing true lets the confirmation also reach other operators and the server log. The
        // value is echoed exactly as typed.
        ctx.getSource().sendSuccess(() -> ModToolsMessages.translated("command.modtools.clearlag.interval_updated", value), true);
        return 1;
    }

    private static int force(CommandContext<CommandSourceStack> ctx) {
        // The scheduler does the whole clear. This handler sends no chat feedback of its own and
        // always returns 1.
        ClearLagScheduler.forceNow(ctx.getSource().getServer());
        return 1;
    }

    private static int recovery(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // getPlayerOrException throws a CommandSyntaxException for non-player sources, so the
        // recovery screen is opened only for a player.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        ClearLagRecoveryNetworking.openRecoveryFor(player);
        return 1;
    }

    private static int history(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Same player-only rule as recovery.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        ClearLagRecoveryNetworking.openHistoryFor(player);
        return 1;
    }

    private static int teleport(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String dimension = StringArgumentType.getString(ctx, "dimension");
        int x = IntegerArgumentType.getInteger(ctx, "x");
        int y = IntegerArgumentType.getInteger(ctx, "y");
        int z = IntegerArgumentType.getInteger(ctx, "z");
        // The dimension text is passed through unchanged. A false result is reported with the
        // dimension-missing message and returns 0; a true result sends nothing here.
        if (!ClearLagService.teleportTo(player, dimension, x, y, z)) {
            ctx.getSource().sendFailure(ModToolsMessages.translated("error.modtools.clearlag.dimension_missing"));
            return 0;
        }
        return 1;
    }

    private static int status(CommandContext<CommandSourceStack> ctx) {
        MinecraftServer server = ctx.getSource().getServer();
        // The remaining time is added to the current wall-clock time to give an absolute deadline
        // for DurationFormat.remaining, e.g. 90000 ms left becomes now + 90000.
        Component remaining = DurationFormat.remaining(System.currentTimeMillis() + ClearLagScheduler.remainingMillis());
        int count = ClearLagService.countDroppedItems(server);
        List<ClearLagSourceData> sources = ClearLagService.findMassDropSources(server);

        // Labels are white and values are highlighted. The two newlines after the count leave a
        // blank line between the summary and the source list.
        MutableComponent message = Component.translatable("command.modtools.clearlag.remaining_label").withStyle(WHITE)
                .append(remaining.copy().withStyle(HIGHLIGHT))
                .append(Component.translatable("command.modtools.clearlag.ground_items_label").withStyle(WHITE))
                .append(Component.literal(String.valueOf(count)).withStyle(HIGHLIGHT))
                .append(Component.literal("\n\n").withStyle(WHITE));
        if (sources.isEmpty()) {
            message = message.append(Component.translatable("command.modtools.clearlag.no_sources").withStyle(WHITE));
        } else {
            for (int i = 0; i < sources.size(); i++) {
                if (i > 0) {
                    message = message.append(Component.literal("\n"));
                }
                message = message.append(sourceComponent(i + 1, sources.get(i)));
            }
        }
        // The lambda below needs an effectively final variable, and message is reassigned above.
        Component finalMessage = message;
        // false keeps the report private to the caller instead of broadcasting it.
        ctx.getSource().sendSuccess(() -> ModToolsMessages.of(finalMessage), false);
        return 1;
    }

    /**
     * Prefixes the notifier's source line with its 1-based position in white, e.g. index 3 gives
     * "3. " before the line.
     */
    private static Component sourceComponent(int index, ClearLagSourceData source) {
        return Component.literal(index + ". ").withStyle(WHITE).append(ClearLagNotifier.sourceLineComponent(source));
    }
}
