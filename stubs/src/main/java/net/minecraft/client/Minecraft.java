// Stand-in for Minecraft's net.minecraft.client.Minecraft: the client singleton, with hooks for a host to drive it.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    /** The local player while connected, else null. */
    public Player player;
    /** Chat lines received so far (after listeners changed them), oldest first. */
    public final List<Component> chat = new ArrayList<>();
    /** Where the client reports opened screens and chat lines. */
    public Consumer<String> output = s -> { };

    private final Window window = new Window(2.0, 427, 240);
    private final SoundManager soundManager = new SoundManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private ClientPacketListener connection;

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public Window getWindow() {
        return window;
    }

    /** Queues work for the client thread; it runs at the next runTasks(). */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Host hook, called from the client's thread: runs queued work (also work queued meanwhile) and returns how much ran. */
    public int runTasks() {
        int ran = 0;
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
            ran++;
        }
        return ran;
    }

    /** Host hook: joins a world as this player; the tab list starts with the player's own profile. */
    public void connect(Player player) {
        this.player = player;
        this.connection = new ClientPacketListener();
        connection.addPlayer(player.getGameProfile());
    }

    /** Host hook: leaves the world. */
    public void disconnect() {
        this.player = null;
        this.connection = null;
    }

    /** Host hook: a system message arrives (overlay = action bar). Listeners may change or cancel it. */
    public void receiveSystemMessage(Component message, boolean overlay) {
        ClientChatReceivedEvent.System event = NeoForge.EVENT_BUS.post(new ClientChatReceivedEvent.System(message, overlay));
        if (event.isCanceled()) {
            return;
        }
        chat.add(event.getMessage());
        output.accept((overlay ? "[overlay] " : "[chat] ") + event.getMessage().getString());
    }

    /** Host hook: one frame with the mouse outside the window. */
    public GuiGraphicsExtractor renderFrame() {
        return renderFrame(-1, -1);
    }

    /** Host hook: one frame: the hud (RenderGuiEvent.Post listeners), then the open screen on top. */
    public GuiGraphicsExtractor renderFrame(int mouseX, int mouseY) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        Screen screen = gui.screen();
        if (screen != null) {
            screen.extractRenderState(graphics, mouseX, mouseY, 0.0F);
        }
        return graphics;
    }
}
