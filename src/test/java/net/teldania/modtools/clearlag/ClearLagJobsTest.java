/*
 * Exercises each clear-lag job through a TestHost: scheduled sweeps with their countdown warnings,
 * the force, interval and status commands, mass-drop detection with teleport links, the recovery
 * and history screens, the hub GUI, a Jade tooltip, and config writing and reload. Clicks are
 * aimed at positions taken from a rendered frame, so the @BeforeEach sets a gui size where drawn
 * and click coordinates agree. The @AfterEach then restores the window size, closes the screen and
 * resets ClearLagConfig. The countdown helper writes ClearLagScheduler's static nextSweepAt by
 * reflection, which brings a sweep close without waiting out the interval.
 */
package net.teldania.modtools.clearlag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static net.teldania.modtools.TestHost.last;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.ServerConsole;
import net.teldania.modtools.TestHost;
import net.teldania.modtools.clearlag.client.ClearLagHistoryScreen;
import net.teldania.modtools.clearlag.client.ClearLagRecoveryScreen;

/** One test per clear-lag job, driven as the example console and the stand-in client drive the mod. */
class ClearLagJobsTest {
    /**
     * The info screen shows this prefix raw, with its & codes, while chat shows it rendered as
     * "[CLEARLAG]".
     */
    private static final String DEFAULT_PREFIX = "&7[&c&lCLEARLAG&7]";

    @TempDir
    Path runDir;

    @BeforeEach
    void bigWindow() {
        // At this gui size the panels are drawn unscaled, so a drawn position is also the click position.
        Minecraft.getInstance().getWindow().setGuiScaledSize(1000, 1000);
    }

    @AfterEach
    void restore() {
        // Puts back the 427 by 240 gui size that other tests expect.
        Minecraft.getInstance().getWindow().setGuiScaledSize(427, 240);
        Minecraft.getInstance().gui.setScreen(null);
        // Interval, prefix and the action-bar flag, matching the defaults a freshly written
        // clearlag.toml holds.
        ClearLagConfig.applySettings("15m", DEFAULT_PREFIX, false);
    }

    @Test
    void scheduledClearWarnsThenClearsEveryDimension() throws Exception {
        try (TestHost host = TestHost.start(runDir)) {
            ServerPlayer alice = host.join("Alice", true);
            // Ten stone by Alice plus three dirt in the Nether make the 13 removed items expected
            // below.
            host.run("drop Alice minecraft:stone 10");
            ServerLevel nether = host.server.getLevel(MinecraftServer.NETHER);
            ItemEntity netherItem = new ItemEntity(nether, 5, 70, 5, new ItemStack(Items.DIRT, 3));
            nether.addFreshEntity(netherItem);
            // One tick so the newly added Nether entity is part of the world before the sweep.
            host.tick(1);
            countdown(200);
            // Each poll ticks the server once, so the sweep, due 200 ms later, runs inside a
            // server tick.
            host.await(() -> {
                host.tick(1);
                return ClearLagService.countDroppedItems(host.server) == 0;
            });
            // strip drops the newlines around each message.
            List<String> lines = alice.messages.stream().map(Component::getString).map(String::strip).toList();
            // All six warning steps are expected, in order, before the removal line, even though
            // the countdown was cut to 200 ms.
            assertEquals(List.of("[CLEARLAG]\n\nDropped item cleanup in 5 minutes!",
                    "[CLEARLAG]\n\nDropped item cleanup in 3 minutes!", "[CLEARLAG]\n\nDropped item cleanup in 2 minutes!",
                    "[CLEARLAG]\n\nDropped item cleanup in 1 minute!", "[CLEARLAG]\n\nDropped item cleanup in 10 seconds!",
                    "[CLEARLAG]\n\nDropped item cleanup in 5 seconds!", "[CLEARLAG]\n\nRemoved 13 dropped items."), lines);
            assertTrue(netherItem.isRemoved());
            // After the sweep the next one is a full interval away: more than 14 of the 15 minutes
            // remain.
            assertTrue(ClearLagScheduler.remainingMillis() > 14 * 60_000L);
        }
    }

    @Test
    void forceIntervalAndStatusCommands() {
        try (TestHost host = TestHost.start(runDir)) {
            ServerPlayer alice = host.join("Alice", true);
            host.run("drop Alice minecraft:stone 10");
            String status = host.run("mt clearlag status");
            assertTrue(status.contains("Items on the ground: 10"), status);
            assertTrue(status.contains("No mass drop sources detected."), status);

            host.run("mt clearlag force");
            assertTrue(last(alice.messages).getString().contains("Removed 10 dropped items."));
            assertTrue(host.run("mt clearlag status").contains("Items on the ground: 0"));

            // 5m and 1m are refused here, while 15m, 20m, 30m and 45m are accepted elsewhere in
            // these tests.
            for (String bad : List.of("5m", "1m", "abc")) {
                assertTrue(host.run("mt clearlag interval " + bad).contains("Invalid interval"), bad);
            }
            assertEquals("15m", ClearLagConfig.intervalLabel());
            assertTrue(host.run("mt clearlag interval 30m").contains("ClearLag interval set to 30m."));
            // Just under 30 minutes remain, and the status shows that as 29 minutes.
            assertTrue(host.run("mt clearlag status").contains("Next cleanup in: 29 minutes"));
            assertTrue(read(configFile()).contains("interval = \"30m\""));
        }
    }

    @Test
    void massDropIsTaggedListedTeleportedToAndExpires() {
        try (TestHost host = TestHost.start(runDir)) {
            ServerPlayer alice = host.join("Alice", true);
            // 300 stone at the start is reported, but 299 dirt 200 blocks away is not, so the two
            // piles fall on opposite sides of the detection cut.
            host.run("drop Alice minecraft:stone 300");
            alice.setPos(200.5, 64, 0.5);
            host.run("drop Alice minecraft:dirt 299");
            // Sixty-one ticks give detection time to run before the notice is read.
            host.tick(61);

            Component notice = alice.messages.get(alice.messages.size() - 1);
            assertTrue(notice.getString().contains("Mass drop detected: 300 items - x:1 y:64 z:1 (minecraft:overworld) [TP]"));
            String status = host.run("mt clearlag status");
            assertTrue(status.contains("1. 300 items - x:1 y:64 z:1 (minecraft:overworld) [TP]"), status);
            assertFalse(status.contains("2. "), status);

            // Runs the [TP] link's command as Alice; she lands at x 1.5, half a block past the
            // listed x:1.
            host.console.handle("Alice: " + runCommandOf(notice));
            assertEquals(1.5, alice.getX());
            // The dimension id is quoted because it contains a colon.
            host.console.handle("Alice: /mt clearlag tp \"minecraft:the_nether\" 5 70 5");
            assertEquals(MinecraftServer.NETHER, alice.level().dimension());
            host.console.handle("Alice: /mt clearlag tp \"minecraft:nowhere\" 0 64 0");
            assertTrue(last(alice.messages).getString().contains("That dimension does not exist."));

            ServerLevel overworld = host.server.overworld();
            // 2400 ticks is 120 seconds at 20 ticks per second, the expiry the Jade tooltip
            // reports; the 300 tagged stone are gone afterwards and the untagged 299 dirt stay.
            overworld.setGameTime(overworld.getGameTime() + 2400);
            host.tick(20);
            assertEquals(299, ClearLagService.countDroppedItems(host.server));
            assertTrue(host.run("mt clearlag status").contains("No mass drop sources detected."));
        }
    }

    @Test
    void recoveryScreenGivesTheClickedStack() throws Exception {
        try (TestHost host = TestHost.start(runDir)) {
            ServerPlayer alice = host.join("Alice", true);
            // 70 stone is a 64 stack plus a 6 stack, hence "2 stacks, 70 items", and the click on
            // the 6 stack fills slot 0 with 6.
            host.run("drop Alice minecraft:stone 70");
            host.run("mt clearlag force");
            host.console.handle("Alice: /mt clearlag recovery");
            host.settle();
            assertInstanceOf(ClearLagRecoveryScreen.class, host.client.gui.screen());
            GuiGraphicsExtractor frame = host.client.renderFrame();
            assertTrue(frame.textStrings().contains("2 stacks, 70 items"), frame.textStrings().toString());
            clickItem(host, frame, 6);
            assertEquals(6, alice.getInventory().getItem(0).getCount());
            assertTrue(host.frame("\n").contains("Item copied to your inventory."));

            // A newer clear replaces the snapshot the screen still shows: the old slot is stale.
            host.run("drop Alice minecraft:dirt 5");
            host.run("mt clearlag force");
            Thread.sleep(120);
            // Clicks where the old frame drew the 64 stack; that snapshot has been replaced, so
            // the server refuses and slot 1 stays empty.
            clickItem(host, frame, 64);
            assertTrue(host.frame("\n").contains("That item is no longer available."));
            assertEquals(ItemStack.EMPTY, alice.getInventory().getItem(1));
            // The screen now shows the newer snapshot, which holds only the 5 dirt.
            assertTrue(host.frame("\n").contains("1 stacks, 5 items"));
        }
    }

    @Test
    void historyArchivesEachClearAndSurvivesARestart() {
        try (TestHost host = TestHost.start(runDir)) {
            ServerPlayer alice = host.join("Alice", true);
            host.run("drop Alice minecraft:stone 5");
            host.run("mt clearlag force");
            host.run("drop Alice minecraft:dirt 7");
            host.run("mt clearlag force");
            host.console.handle("Alice: /mt clearlag history");
            host.await(() -> host.frame("\n").contains("2 snapshots stored"));
            assertInstanceOf(ClearLagHistoryScreen.class, host.client.gui.screen());

            // The first "Open" found leads to the 7-dirt snapshot, the one from the latest clear.
            clickText(host, "Open");
            host.await(() -> host.frame("\n").contains("1 stacks, 7 items"));
            clickItem(host, host.client.renderFrame(), 7);
            host.await(() -> alice.getInventory().getItem(0).getCount() == 7);
        }
        // A second host on the same runDir acts as a restart, so the two snapshots must have been
        // reloaded from disk.
        try (TestHost host = TestHost.start(runDir)) {
            host.join("Alice", true);
            host.console.handle("Alice: /mt clearlag history");
            host.await(() -> host.frame("\n").contains("2 snapshots stored"));
        }
    }

    @Test
    void hubScreensShowForceSaveAndPageSources() throws Exception {
        try (TestHost host = TestHost.start(runDir)) {
            ServerPlayer alice = host.join("Alice", true);
            host.run("drop Alice minecraft:stone 12");
            host.console.handle("Alice: /mt gui");
            host.settle();
            host.press("ClearLag");
            // 120_300 ms is two minutes and 0.3 s; after the 400 ms sleep less than two minutes
            // remain, so "1 minute" shows the client counting down on its own.
            countdown(120_300);
            host.press("Information");
            String info = host.frame("\n");
            assertTrue(info.contains("Items on the ground: 12") && info.contains("15m") && info.contains(DEFAULT_PREFIX), info);
            Thread.sleep(400);
            assertTrue(host.frame("\n").contains("Next cleanup in: 1 minute"), "the synced countdown runs on");

            host.press("Clear now");
            assertTrue(host.frame("\n").contains("Items on the ground: 0"));
            assertTrue(last(alice.messages).getString().contains("Removed 12 dropped items."));

            for (var child : host.client.gui.screen().children()) {
                if (child instanceof EditBox box) {
                    // The interval box becomes 20m and every other box becomes the prefix
                    // "&b[CL]".
                    box.setValue(box.getValue().equals("15m") ? "20m" : "&b[CL]");
                }
            }
            // Pressing the button labelled Chat switches the output, so the saved file holds
            // use_action_bar = true.
            host.press("Chat");
            host.press("Save");
            assertTrue(host.frame("\n").contains("ClearLag settings saved."));
            String toml = read(configFile());
            assertTrue(toml.contains("interval = \"20m\"") && toml.contains("prefix = \"&b[CL]\"")
                    && toml.contains("use_action_bar = true"), toml);
            int chatLines = alice.messages.size();
            host.press("Clear now");
            // With the action bar in use, a clear adds no chat line; its text shows in the hud
            // once the screen closes.
            assertEquals(chatLines, alice.messages.size());
            host.client.gui.setScreen(null);
            assertEquals(List.of("[CL]", "", "Removed 0 dropped items."), host.client.renderFrame().textStrings());

            // Nine piles of 300 to 308 stone, 100 blocks apart starting at x 0.5.
            for (int i = 0; i < 9; i++) {
                alice.setPos(i * 100 + 0.5, 64, 0.5);
                host.run("drop Alice minecraft:stone " + (300 + i));
            }
            host.tick(61);
            host.console.handle("Alice: /mt gui");
            host.settle();
            host.press("ClearLag");
            host.press("Mass drop sources");
            String sources = host.frame("\n");
            // Sorted largest first, the first page ends with entry 8 (301), and the 300 pile is
            // entry 9 on the next page.
            assertTrue(sources.contains("9 sources detected") && sources.contains("8. 301 items"), sources);
            assertFalse(sources.contains("9. 300 items"));
            host.press(">");
            assertTrue(host.frame("\n").contains("9. 300 items - x:1 y:64 z:1 (minecraft:overworld)"));
            alice.setPos(5000, 64, 5000);
            clickText(host, "TP");
            // The TP link for entry 9 returns Alice to the first pile at x 1.5.
            assertEquals(1.5, alice.getX());
        }
    }

    @Test
    void jadeTooltipTellsWhenATaggedItemIsRemoved() {
        try (TestHost host = TestHost.start(runDir)) {
            ServerPlayer alice = host.join("Alice", true);
            host.run("drop Alice minecraft:stone 300");
            alice.setPos(500, 64, 0);
            // A single dirt item 500 blocks from the pile is not tagged, so it gets no tooltip.
            ItemEntity far = alice.drop(new ItemStack(Items.DIRT, 1));
            host.tick(61);
            // Takes the first overworld entity and treats it as one of the tagged stone.
            ItemEntity tagged = (ItemEntity) host.server.overworld().getEntities().get(0);
            var jade = ServerConsole.loader().jade;
            assertEquals(List.of("Removed in 120s"), jade.tooltipFor(tagged).stream().map(Component::getString).toList());
            // 1200 ticks is 60 seconds, which halves the 120 s left.
            host.server.overworld().setGameTime(host.server.overworld().getGameTime() + 1200);
            assertEquals("Removed in 60s", jade.tooltipFor(tagged).get(0).getString());
            assertEquals(List.of(), jade.tooltipFor(far));
        }
    }

    @Test
    void configIsWrittenWithDefaultsAndPickedUpByReload() throws Exception {
        // The first start writes the file; deleting it makes the next start write it again from
        // defaults.
        TestHost.start(runDir).close();
        Path file = configFile();
        Files.delete(file);
        try (TestHost host = TestHost.start(runDir)) {
            String toml = read(file);
            assertTrue(toml.contains("interval = \"15m\"") && toml.contains("use_action_bar = false")
                    && toml.contains("recovery_max_stacks = 540") && toml.contains("recovery_history_max_disk_mb = 256"), toml);
            Files.writeString(file, toml.replace("\"15m\"", "\"45m\"").replace("use_action_bar = false", "use_action_bar = true"));
            // strip drops the trailing newline of the command reply.
            assertEquals("[MODTOOLS] - Reloaded 5 of 5 configurations.", host.run("mt reload").strip());
            assertEquals("45m", ClearLagConfig.intervalLabel());
            assertTrue(ClearLagConfig.useActionBar());
        }
    }

    /** Lets the running countdown end in millis, as if the interval were about to run out. */
    private static void countdown(long millis) throws ReflectiveOperationException {
        // The field is static, hence the null target; it holds an absolute wall-clock time in ms.
        Field next = ClearLagScheduler.class.getDeclaredField("nextSweepAt");
        next.setAccessible(true);
        next.setLong(null, System.currentTimeMillis() + millis);
    }

    private static Path configFile() {
        return TestHost.configFile("clearlag.toml");
    }

    private static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (java.io.IOException e) {
            // Rethrows as an AssertionError, so callers need no throws clause and a read failure
            // fails the test.
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the first run-command click event among the flat pieces, such as the [TP] link of a
     * mass-drop notice.
     */
    private static String runCommandOf(Component message) {
        for (Component part : message.toFlatList()) {
            if (part.getStyle().getClickEvent() instanceof ClickEvent.RunCommand run) {
                return run.command();
            }
        }
        throw new AssertionError("No click command in " + message.getString());
    }

    private static void clickText(TestHost host, String text) {
        for (GuiGraphicsExtractor.TextDraw draw : host.client.renderFrame().texts) {
            if (draw.text().equals(text)) {
                // Two pixels down so the click lands inside the text line, not on its top edge.
                click(host, draw.x(), draw.y() + 2);
                return;
            }
        }
        throw new AssertionError("No text " + text + " on " + host.frame("\n"));
    }

    private static void clickItem(TestHost host, GuiGraphicsExtractor frame, int count) {
        for (GuiGraphicsExtractor.ItemDraw draw : frame.items) {
            if (draw.stack().getCount() == count) {
                // Four pixels in from the item's corner so the click lands inside its slot.
                click(host, draw.x() + 4, draw.y() + 4);
                return;
            }
        }
        throw new AssertionError("No stack of " + count + " drawn");
    }

    private static void click(TestHost host, int x, int y) {
        // Button 0 with no modifiers, and false as the last argument; settle lets the resulting
        // packets complete.
        host.client.gui.screen().mouseClicked(new MouseButtonEvent(x, y, new MouseButtonInfo(0, 0)), false);
        host.settle();
    }
}
