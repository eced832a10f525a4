// The example: plays the host's part for the mod — boots the loader, runs a server on run/world and reads console lines.
package net.neoforged.fml.loading;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class ServerConsole {
    private static ModLoader loader;

    public final MinecraftServer server;

    private ServerConsole(MinecraftServer server) {
        this.server = server;
    }

    /** Loads the mod once (with the stand-in client), then starts a server on the world folder with the given config folder. */
    public static synchronized ServerConsole boot(Path configDir, Path worldDir) {
        FMLPaths.CONFIGDIR.set(configDir);
        // Only RegisterPayloadHandlersEvent is posted on the mod bus, and only once per JVM; FML
        // also posts lifecycle events such as FMLCommonSetupEvent, which mods loaded here never
        // receive.
        if (loader == null) {
            // Loading with true brings in client-only mods and subscribers next to the server in
            // one process, which a dedicated server never does.
            loader = ModLoader.load(true);
            loader.postModBus(new RegisterPayloadHandlersEvent());
        }
        Minecraft.getInstance().gui.setScreen(null);
        Minecraft.getInstance().disconnect();
        MinecraftServer server = new MinecraftServer(worldDir);
        server.start();
        return new ServerConsole(server);
    }

    public static ModLoader loader() {
        return loader;
    }

    /** Runs one console line; false once the line was "stop". */
    public boolean handle(String line) {
        String[] words = line.trim().split("\\s+");
        int colon = line.indexOf(':');
        // Lines starting with join, leave, drop, tab or NAME: are handled by this console itself,
        // where a vanilla dedicated server console would try each of them as a command.
        if (line.isBlank()) {
            return true;
        } else if (words[0].equals("stop")) {
            server.stop();
            return false;
        } else if (words[0].equals("join") && words.length >= 2) {
            ServerPlayer player = server.join(words[1], words.length > 2 && words[2].equals("op"));
            // Only the first player to join gets the single client; players who join later exist
            // on the server alone.
            if (Minecraft.getInstance().player == null && server.getPlayerList().getPlayer(player.getUUID()) == player) {
                Minecraft.getInstance().connect(player);
            }
        } else if (words[0].equals("leave") && words.length == 2) {
            ifOnline(words[1], player -> player.connection.disconnect(Component.literal("Disconnected")));
        } else if (words[0].equals("drop") && words.length == 4 && words[3].matches("\\d{1,6}")) {
            ifOnline(words[1], player -> drop(player, words[2], Integer.parseInt(words[3])));
        } else if (words[0].equals("tab") && words.length >= 3) {
            // Everything after the name, trailing spaces included, is what the player typed before pressing Tab.
            String typed = line.stripLeading().split(" ", 3)[2];
            ifOnline(words[1], player -> player.connection.handleCustomCommandSuggestions(typed));
        } else if (colon > 0 && !line.substring(0, colon).contains(" ")) {
            String text = line.substring(colon + 1).trim();
            ifOnline(line.substring(0, colon), player -> {
                if (text.startsWith("/")) {
                    player.connection.handleCommand(text);
                } else {
                    player.connection.handleChat(text);
                }
            });
        } else {
            server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line.trim());
        }
        return true;
    }

    private void ifOnline(String name, Consumer<ServerPlayer> action) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            server.output.accept("No player named " + name + " is online");
        } else {
            action.accept(player);
        }
    }

    private void drop(ServerPlayer player, String itemId, int count) {
        Identifier id = Identifier.tryParse(itemId);
        ItemStack sample = new ItemStack(id == null ? Items.AIR : BuiltInRegistries.ITEM.getValue(id));
        if (sample.isEmpty()) {
            server.output.accept("Unknown item " + itemId);
            return;
        }
        for (int left = count; left > 0; left -= 64) {
            player.drop(new ItemStack(sample.getItem(), Math.min(64, left)));
        }
    }

    public static void main(String[] args) throws Exception {
        ServerConsole[] console = new ServerConsole[1];
        CountDownLatch started = new CountDownLatch(1);
        Thread serverThread = new Thread(() -> {
            Path run = Path.of(args.length > 0 ? args[0] : "run").toAbsolutePath();
            console[0] = boot(run.resolve("config"), run.resolve("world"));
            console[0].server.output = System.out::println;
            started.countDown();
            while (!Thread.currentThread().isInterrupted()) {
                console[0].server.tick();
                sleep();
            }
        }, "Server thread");
        serverThread.setDaemon(true);
        serverThread.start();
        started.await();
        Minecraft client = Minecraft.getInstance();
        client.output = System.out::println;
        AtomicInteger frames = new AtomicInteger();
        Thread renderThread = new Thread(() -> {
            String shown = "";
            while (!Thread.currentThread().isInterrupted()) {
                client.runTasks();
                boolean hudOnly = client.gui.screen() == null;
                GuiGraphicsExtractor frame = client.renderFrame();
                // Prints what the overlays show while no screen is open, once each time it changes.
                String overlay = hudOnly ? String.join(" | ", frame.textStrings()) : shown;
                if (!overlay.equals(shown)) {
                    if (!overlay.isEmpty()) {
                        System.out.println("[client overlay] " + overlay);
                    }
                    shown = overlay;
                }
                frames.incrementAndGet();
                sleep();
            }
        }, "Render thread");
        renderThread.setDaemon(true);
        renderThread.start();
        System.out.println("Server started. Type a command (mt reload), join NAME [op], leave NAME, NAME: text, drop NAME ITEM COUNT, tab NAME TEXT, or stop.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String command = line;
            boolean[] running = {true};
            CountDownLatch done = new CountDownLatch(1);
            console[0].server.execute(() -> {
                try {
                    running[0] = console[0].handle(command);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    done.countDown();
                }
            });
            done.await();
            // Waits two frames, so the overlays' text from this line is printed before the next line runs.
            for (int frame = frames.get() + 2; frames.get() < frame && renderThread.isAlive(); ) {
                sleep();
            }
            if (!running[0]) {
                break;
            }
        }
        serverThread.interrupt();
        renderThread.interrupt();
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

}
