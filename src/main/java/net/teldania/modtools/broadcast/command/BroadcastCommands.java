/*
 * Adds "broadcast chat|actionbar|title <mensaje>" under the mod's root command, with each leaf
 * gated by the broadcast permission and sent through one shared send routine with its channel. The
 * greedy string argument takes the rest of the line, spaces included. Success returns 1. When
 * BroadcastService.broadcast refuses the message, the source gets a length error and the command
 * returns 0.
 */
package net.teldania.modtools.broadcast.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.teldania.modtools.broadcast.BroadcastService;
import net.teldania.modtools.broadcast.BroadcastService.Channel;
import net.teldania.modtools.network.NetworkValidation;
import net.teldania.modtools.permission.PermissionUtil;
import net.teldania.modtools.util.ModToolsMessages;

@EventBusSubscriber(modid = "modtools")
public final class BroadcastCommands {
    /**
     * Same permission string that BroadcastNetworking checks for the settings packets.
     */
    private static final String PERMISSION = "modtools.broadcast";

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(PermissionUtil.rootCommand()
            .then(Commands.literal("broadcast")
                .then(Commands.literal("chat")
                    .then(Commands.argument("mensaje", StringArgumentType.greedyString())
                        .executes(PermissionUtil.withPermission(PERMISSION, ctx -> send(ctx, Channel.CHAT)))))
                .then(Commands.literal("actionbar")
                    .then(Commands.argument("mensaje", StringArgumentType.greedyString())
                        .executes(PermissionUtil.withPermission(PERMISSION, ctx -> send(ctx, Channel.ACTION_BAR)))))
                .then(Commands.literal("title")
                    .then(Commands.argument("mensaje", StringArgumentType.greedyString())
                        .executes(PermissionUtil.withPermission(PERMISSION, ctx -> send(ctx, Channel.TITLE))))))
        );
    }

    /**
     * Reads the greedy argument and hands it unchanged to BroadcastService with the chosen
     * channel.
     */
    private static int send(CommandContext<CommandSourceStack> ctx, Channel channel) {
        String mensaje = StringArgumentType.getString(ctx, "mensaje");
        if (!BroadcastService.broadcast(ctx.getSource().getServer(), channel, mensaje)) {
            // Every refusal from broadcast is reported as a length error naming
            // NetworkValidation.MAX_MESSAGE_LENGTH.
            ctx.getSource().sendFailure(ModToolsMessages.translated("error.modtools.message.length", NetworkValidation.MAX_MESSAGE_LENGTH));
            return 0;
        }
        return 1;
    }

    /**
     * Only static members; never instantiated.
     */
    private BroadcastCommands() {
    }
}
