package net.teldania.modtools;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.ServerConsole;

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

    public static TestHost start(Path runDir) {
        return new TestHost(ServerConsole.boot(runDir));
    }

    /** Runs one console line and returns the plain text of what the console received for it. */
    public String run(String line) {
        int before = server.consoleMessages.size();
        console.handle(line);
        settle();
        return String.join("\n", server.consoleMessages.subList(before, server.consoleMessages.size()).stream()
                .map(Component::getString).toList());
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
