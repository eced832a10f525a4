// Stand-in for Minecraft's MinecraftServer: a world folder, three dimensions, the players, commands and a ticking task queue.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer implements Executor {
    public static final ResourceKey<Level> OVERWORLD = dimension("overworld");
    public static final ResourceKey<Level> NETHER = dimension("the_nether");
    public static final ResourceKey<Level> END = dimension("the_end");

    private final Path worldFolder;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameProfileCache profileCache;
    private final HolderLookup.Provider registries = new HolderLookup.Provider() {
    };
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private Commands commands;
    private volatile Thread serverThread;
    /** Where the console's replies and what players receive are printed; the host chooses. */
    public Consumer<String> output = line -> {
    };
    /** Every reply the console received, in order. */
    public final List<Component> consoleMessages = new ArrayList<>();

    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
        this.profileCache = new GameProfileCache(worldFolder.toAbsolutePath().resolveSibling("usercache.json"));
        for (ResourceKey<Level> key : List.of(OVERWORLD, NETHER, END)) {
            levels.put(key, new ServerLevel(this, key));
        }
    }

    private static ResourceKey<Level> dimension(String path) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath("minecraft", path));
    }

    /** Registers the commands and posts ServerStartingEvent, on the calling thread, which becomes the server thread. */
    public void start() {
        serverThread = Thread.currentThread();
        commands = new Commands();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
    }

    /** Posts ServerStoppingEvent, disconnects the players, runs what is queued and posts ServerStoppedEvent. */
    public void stop() {
        // Nothing is saved here; the public server also saves the players and every level while it
        // stops.
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent());
        for (ServerPlayer player : playerList.getPlayers()) {
            player.connection.disconnect(Component.literal("Server closed"));
        }
        runTasks();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
    }

    /** One game tick: queued tasks run, each level's clock advances and ServerTickEvent.Post is posted. */
    public void tick() {
        // The public server posts ServerTickEvent.Pre before its tick work and ticks each level in
        // full; here the levels only advance their clock and only Post is posted.
        runTasks();
        for (ServerLevel level : levels.values()) {
            level.tickTime();
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    /** Runs the task now on the server thread, else queues it for the next tick. */
    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == serverThread) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    public Path getWorldPath(LevelResource resource) {
        return worldFolder.resolve(resource.id()).normalize();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public GameProfileCache getProfileCache() {
        return profileCache;
    }

    public Commands getCommands() {
        return commands;
    }

    public HolderLookup.Provider registryAccess() {
        return registries;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public ServerLevel overworld() {
        return levels.get(OVERWORLD);
    }

    /** The console's command source, at owner level. */
    public CommandSourceStack createCommandSourceStack() {
        // Replies are kept in consoleMessages and handed to output; the public server writes its
        // console replies to its log.
        return new CommandSourceStack(this, null, "Server", 4, message -> {
            consoleMessages.add(message);
            output.accept(message.getString());
        });
    }

    /** Logs a new player in at the world spawn; an operator gets owner-level permissions. */
    public ServerPlayer join(String name, boolean operator) {
        // When the cache has no entry, the id comes from "OfflinePlayer:" plus the name in the
        // platform's default charset, whereas the game builds offline ids from UTF-8 bytes.
        UUID uuid = profileCache.get(name).map(GameProfile::id)
                .orElse(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()));
        GameProfile profile = new GameProfile(uuid, name);
        if (operator) {
            playerList.op(profile);
        }
        ServerPlayer online = playerList.getPlayer(uuid);
        if (online != null) {
            online.connection.disconnect(Component.literal("You logged in from another location"));
        }
        ServerPlayer player = new ServerPlayer(this, overworld(), profile);
        player.setPos(0.5, 64, 0.5);
        playerList.placeNewPlayer(player);
        return player;
    }
}
