/*
 * Registers the mod's command tree with a gui and a reload subcommand, each wrapped in a
 * permission check from PermissionUtil. The gui branch asks the network layer to open the
 * dashboard on the calling player's client. The reload branch runs every registered configuration
 * reload and reports how many succeeded.
 */
package net.teldania.modtools.command;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.teldania.modtools.config.ReloadManager;
import net.teldania.modtools.network.ModToolsNetworking;
import net.teldania.modtools.permission.PermissionUtil;
import net.teldania.modtools.util.ModToolsMessages;

@EventBusSubscriber(modid = "modtools")
public final class ModToolsCommands {

    private ModToolsCommands() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                PermissionUtil.rootCommand()
                        .then(Commands.literal("gui")
                                .executes(PermissionUtil.withPermission("modtools.gui", ModToolsCommands::openGui)))
                        .then(Commands.literal("reload")
                                .executes(PermissionUtil.withPermission("modtools.reload", ModToolsCommands::reload)))
        );
    }

    /**
     * getPlayerOrException throws CommandSyntaxException when the source is not a player, such as
     * the server console, so Brigadier reports a failure and no packet is sent.
     */
    private static int openGui(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        ModToolsNetworking.sendOpenDashboard(player);
        return 1;
    }

    private static int reload(CommandContext<CommandSourceStack> ctx) {
        var result = ReloadManager.reloadAll();
        // A partial reload, such as 2 of 3 succeeding, is reported as a failure and returns 0. An
        // empty registry counts as complete at 0 of 0.
        if (!result.complete()) {
            ctx.getSource().sendFailure(ModToolsMessages.translated(
                    "command.modtools.reload.partial",
                    result.successes(),
                    result.total()
            ));
            return 0;
        }
        // The true flag lets the feedback also reach other operators, and the success count
        // becomes the command result.
        ctx.getSource().sendSuccess(
                () -> ModToolsMessages.translated(
                        "command.modtools.reload.success",
                        result.successes(),
                        result.total()
                ),
                true
        );
        return result.successes();
    }

}
