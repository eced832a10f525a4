package net.teldania.modtools;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.ServerConsole;
import net.teldania.modtools.client.gui.widget.PanelButton;

/**
 * Joins the loader, the stand-in server and the stand-in client as the example console does, on one
 * thread, so a test can type console lines and tick the server.
 */
public final class TestHost implements AutoCloseable {
    public final ServerConsole console;
    public final MinecraftServer server;
    public final Minecraft client = Minecraft.getInstance();
    /** Every line the stand-ins printed, as the example would show them. */
    public final List<String> output = new ArrayList<>();

    private TestHost(ServerConsole console) {
        this.console = console;
        this.server = console.server;
        server.output = output::add;
        client.output = output::add;
    }

    /**
     * The configs keep the path they were first loaded from, so every test shares one config folder, emptied
     * before each start so the defaults are written again.
     */
    private static final Path CONFIG_DIR = createTempDirectory();

    /** Starts a server on runDir/world with fresh default configs. */
    public static TestHost start(Path runDir) {
        deleteRecursively(CONFIG_DIR.resolve(ModTools.MODID));
        return new TestHost(ServerConsole.boot(CONFIG_DIR, runDir.resolve("world")));
    }

    public static Path configFile(String name) {
        return CONFIG_DIR.resolve(ModTools.MODID).resolve(name);
    }

    private static Path createTempDirectory() {
        try {
            Path dir = Files.createTempDirectory("modtools-config");
            dir.toFile().deleteOnExit();
            return dir;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void deleteRecursively(Path dir) {
        if (!Files.exists(dir)) {
            return;
        }
        try (Stream<Path> files = Files.walk(dir)) {
            files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs one console line and returns the plain text of what the console received for it. */
    public String run(String line) {
        int before = server.consoleMessages.size();
        console.handle(line);
        settle();
        return repliesSince(before);
    }

    /** The plain text of what the console received after its first `before` replies. */
    public String repliesSince(int before) {
        return String.join("\n", server.consoleMessages.subList(before, server.consoleMessages.size()).stream()
                .map(Component::getString).toList());
    }

    /** The button of the screen whose label ends with the given text. */
    public static PanelButton button(Screen screen, String label) {
        return screen.children().stream().filter(PanelButton.class::isInstance).map(PanelButton.class::cast)
                .filter(button -> button.getMessage().getString().endsWith(label)).findFirst()
                .orElseThrow(() -> new AssertionError("No button " + label + " on " + screen.getTitle().getString()));
    }

    /** Presses the open screen's button with that label and lets the replies run. */
    public void press(String label) {
        button(client.gui.screen(), label).onPress();
        settle();
    }

    /** The texts the client draws now, joined by the separator. */
    public String frame(String separator) {
        return String.join(separator, client.renderFrame().textStrings());
    }

    public static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    public ServerPlayer join(String name, boolean operator) {
        console.handle("join " + name + (operator ? " op" : ""));
        return server.getPlayerList().getPlayerByName(name);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
            client.runTasks();
        }
    }

    /** Lets queued server and client work and the database worker's replies run. */
    public void settle() {
        for (int i = 0; i < 5; i++) {
            pause();
            server.runTasks();
            client.runTasks();
        }
    }

    /** Runs the server and client queues until the condition holds; fails after five seconds. */
    public void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Condition not reached; output was:\n" + String.join("\n", output));
            }
            pause();
            server.runTasks();
            client.runTasks();
        }
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void close() {
        console.handle("stop");
    }
}
