package net.teldania.modtools.permission;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.teldania.modtools.util.ModToolsMessages;

/**
 * Single permission gate for every ModTools command.
 *
 * The Bukkit compatibility layer is discovered reflectively so NeoForge can
 * continue to operate normally when the Bukkit API is not present.
 */
@EventBusSubscriber(modid = "modtools")
public final class PermissionUtil {
    public static final String ADMIN_NODE = PermissionNodes.ADMIN;

    private static final List<String> KNOWN_NODES = PermissionNodes.all();
    private static final Object BRIDGE_LOCK = new Object();

    private static volatile BukkitBridge bukkitBridge;
    private static volatile boolean bukkitUnavailable;

    /**
     * Checks a node through Bukkit when available; the admin node also grants it.
     * Falls back to owner-level command permission.
     */
    public static boolean hasPermission(CommandSourceStack source, String node) {
        if (source.getEntity() instanceof ServerPlayer player) {
            Boolean bukkitResult = checkBukkitPermission(player, node);
            // Only an explicit Bukkit grant returns early. A Bukkit denial, a missing bridge or a
            // reflective failure all fall through to the owner check, so a Bukkit "false" never
            // locks out an owner.
            if (Boolean.TRUE.equals(bukkitResult)) return true;
        }
        // Non-player sources such as the console reach only this check.
        return source.permissions().hasPermission(Permissions.COMMANDS_OWNER);
    }

    /**
     * Builds the {@code mt} root command with the "has at least one modtools
     * permission" check baked in, so vanilla can prune the whole tree from any
     * caller who holds none. Use this in place of {@link Commands#literal(String)}
     * when building command trees.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> rootCommand() {
        return Commands.literal("mt").requires(PermissionUtil::hasAnyPermission);
    }

    /**
     * Defense in depth: even if a sub-node's builder wasn't given a
     * {@code .requires}, this guarantees the executor itself won't run without
     * the named permission.
     */
    public static Command<CommandSourceStack> withPermission(String node, Command<CommandSourceStack> executor) {
        return ctx -> {
            if (!hasPermission(ctx.getSource(), node)) {
                ctx.getSource().sendFailure(ModToolsMessages.translated(
                        "error.modtools.permission.command_denied"));
                // Zero tells Brigadier that nothing ran; the failure message has already been sent
                // to the source.
                return 0;
            }
            return executor.run(ctx);
        };
    }

    private static boolean hasAnyPermission(CommandSourceStack source) {
        if (source.getEntity() instanceof ServerPlayer player) {
            Boolean bukkitResult = checkBukkitAnyPermission(player);
            if (Boolean.TRUE.equals(bukkitResult)) return true;
        }
        return source.permissions().hasPermission(Permissions.COMMANDS_OWNER);
    }

    private static Boolean checkBukkitPermission(ServerPlayer player, String node) {
        BukkitBridge bridge = bukkitBridge(player);
        if (bridge == null) return null;
        try {
            Object bukkitPlayer = bridge.getBukkitEntity().invoke(player);
            boolean nodeAllowed = (boolean) bridge.hasPermission().invoke(bukkitPlayer, node);
            // Both nodes are always queried, so the admin node grants any node even when the
            // plugin denies the specific one.
            boolean adminAllowed = (boolean) bridge.hasPermission().invoke(bukkitPlayer, ADMIN_NODE);
            return nodeAllowed || adminAllowed;
        } catch (ReflectiveOperationException | ClassCastException error) {
            return null;
        }
    }

    private static Boolean checkBukkitAnyPermission(ServerPlayer player) {
        BukkitBridge bridge = bukkitBridge(player);
        if (bridge == null) return null;
        try {
            Object bukkitPlayer = bridge.getBukkitEntity().invoke(player);
            // Stops at the first granted node. ADMIN is in this list, so the admin node alone
            // opens the root.
            for (String node : KNOWN_NODES) {
                if ((boolean) bridge.hasPermission().invoke(bukkitPlayer, node)) return true;
            }
            return false;
        } catch (ReflectiveOperationException | ClassCastException error) {
            return null;
        }
    }

    /**
     * Double-checked lazy lookup. The volatile fields let the unlocked read see a fully built
     * bridge. Once the lookup fails, bukkitUnavailable stays set for the life of the process and
     * Bukkit is never probed again.
     */
    private static BukkitBridge bukkitBridge(ServerPlayer player) {
        BukkitBridge current = bukkitBridge;
        if (current != null || bukkitUnavailable) return current;
        synchronized (BRIDGE_LOCK) {
            current = bukkitBridge;
            if (current != null || bukkitUnavailable) return current;
            try {
                // Resolved on the runtime class of the first player checked; vanilla players lack
                // this method, which marks Bukkit unavailable.
                Method getBukkitEntity = player.getClass().getMethod("getBukkitEntity");
                Class<?> permissibleClass = Class.forName("org.bukkit.permissions.Permissible");
                Method hasPermission = permissibleClass.getMethod("hasPermission", String.class);
                current = new BukkitBridge(getBukkitEntity, hasPermission);
                bukkitBridge = current;
                return current;
            } catch (ReflectiveOperationException error) {
                bukkitUnavailable = true;
                return null;
            }
        }
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        try {
            Class<?> bukkitClass = Class.forName("org.bukkit.Bukkit");
            Class<?> pluginManagerClass = Class.forName("org.bukkit.plugin.PluginManager");
            Class<?> permissionClass = Class.forName("org.bukkit.permissions.Permission");
            // getPluginManager is static, so the receiver is null.
            Object pluginManager = bukkitClass.getMethod("getPluginManager").invoke(null);
            Constructor<?> permissionConstructor = permissionClass.getConstructor(String.class);
            Method addPermission = pluginManagerClass.getMethod("addPermission", permissionClass);
            // Each node is registered in its own try, so one failure does not skip the rest.
            for (String node : KNOWN_NODES) {
                try {
                    Object permission = permissionConstructor.newInstance(node);
                    addPermission.invoke(pluginManager, permission);
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                    // A permission may already have been registered.
                    // Registration is advisory, not fatal.
                }
            }
        } catch (ReflectiveOperationException ignored) {
            // Bukkit API is absent when running under NeoForge alone.
        }
    }

    private PermissionUtil() {
    }

    private record BukkitBridge(Method getBukkitEntity, Method hasPermission) {
    }
}
