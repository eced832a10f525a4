/*
 * Exercises auto messages end to end through TestHost: console commands that add, list, remove and
 * configure them, the GUI screens that do the same, the scheduler that broadcasts them, and
 * reloading auto_messages.toml. Each test starts from a file that start deletes and a reload
 * writes again, then checks console replies, the drawn frame and the saved file. The scheduler is
 * driven by sendNext, which zeroes its private deadline by reflection and ticks once, so no test
 * waits out a real interval. Frames are compared as their drawn texts joined by "|".
 */
package net.teldania.modtools.automessages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static net.teldania.modtools.TestHost.last;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.teldania.modtools.TestHost;
import net.teldania.modtools.client.gui.ResponsivePanelLayout;
import net.teldania.modtools.client.gui.widget.PanelButton;

class AutoMessagesTest {
    /**
     * The sound of the defaults: the configuration screen's Sound field shows it before any
     * change, and each send plays it to Bob.
     */
    private static final String SOUND = "minecraft:entity.experience_orb.pickup";

    @TempDir
    Path runDir;

    private static Path file() {
        // TestHost keeps one config folder under the mod id for all tests, so this is the same
        // file the server loads and writes.
        return TestHost.configFile("auto_messages.toml");
    }

    /** Starts from a missing file, which the reload seeds with the defaults. */
    private static TestHost start(Path runDir) throws Exception {
        TestHost host = TestHost.start(runDir);
        // The deletion comes after start, so the reload on the next line is what must create the
        // file.
        Files.deleteIfExists(file());
        host.run("mt reload");
        return host;
    }

    /** Moves the scheduler's deadline into the past, so the next server tick sends. */
    private static void sendNext(TestHost host) throws ReflectiveOperationException {
        // nextSendAt is a private static long, so it is looked up on the class and set with a null
        // receiver.
        Field field = AutoMessageScheduler.class.getDeclaredField("nextSendAt");
        field.setAccessible(true);
        field.setLong(null, 0L);
        // One tick lets the scheduler act on the passed deadline; settle then runs the queued
        // client work so the message is drawn before the frame is read.
        host.tick(1);
        host.settle();
    }

    private static EditBox field(TestHost host, String label) {
        for (GuiEventListener child : host.client.gui.screen().children()) {
            // Fields are matched by their label, not by their current value, so a box is found
            // whatever text it holds.
            if (child instanceof EditBox box && box.getMessage().getString().equals(label)) {
                return box;
            }
        }
        throw new AssertionError("No field " + label);
    }

    /** Clicks the centre of the nth drawn "X" of the list screen, in the window's coordinates. */
    private static void clickDelete(TestHost host, int nth) {
        GuiGraphicsExtractor frame = host.client.renderFrame();
        GuiGraphicsExtractor.TextDraw x = frame.texts.stream().filter(t -> t.text().equals("X")).toList().get(nth);
        // The second fill of the frame is taken as the panel; its width and height, with the
        // screen size, give the same layout the screen uses.
        GuiGraphicsExtractor.Fill panel = frame.fills.get(1);
        var screen = host.client.gui.screen();
        ResponsivePanelLayout layout = ResponsivePanelLayout.fit(screen.width, screen.height,
                panel.x2() - panel.x1(), panel.y2() - panel.y1());
        // Drawn positions are in panel units and are mapped to the window as offset plus position
        // times scale; +4 reaches the middle of an 8 px text row. For example, with scale 2 and
        // offset (10, 20), an X drawn at (100, 50) is clicked at (211, 128).
        screen.mouseClicked(new MouseButtonEvent(layout.offsetX() + (x.x() + 0.5) * layout.scale(),
                layout.offsetY() + (x.y() + 4) * layout.scale(), new MouseButtonInfo(0, 0)), false);
        host.settle();
    }

    @Test
    void commandsAddListAndRemoveKeepTheFile() throws Exception {
        try (TestHost host = start(runDir)) {
            assertTrue(host.run("mt msg list").contains("There are no auto messages yet."));
            assertTrue(host.run("mt msg add &aFirst one").contains("Message added."));
            host.run("mt msg add Second");
            String list = host.run("mt msg list");
            // Numbering starts at 1 and each entry ends with a [Delete] part; the &a code is gone
            // because replies are read as plain strings.
            assertTrue(list.contains("1. First one [Delete]\n2. Second [Delete]"), list);
            List<String> clicks = new ArrayList<>();
            // The last console message is the list reply; toFlatList splits it into styled parts
            // so the click event of each [Delete] can be read.
            for (Component part : last(host.server.consoleMessages).toFlatList()) {
                if (part.getStyle().getClickEvent() instanceof ClickEvent.RunCommand run) {
                    clicks.add(run.command());
                }
            }
            assertEquals(List.of("/mt msg remove 1", "/mt msg remove 2"), clicks);
            // The file keeps the message as typed, colour code included.
            assertTrue(Files.readString(file()).contains("&aFirst one"));

            assertTrue(host.run("mt msg remove 1").contains("Message removed."));
            assertTrue(host.run("mt msg list").contains("1. Second [Delete]"));
            assertFalse(Files.readString(file()).contains("First one"));
            // 99 is past the single message left, so nothing is removed.
            assertTrue(host.run("mt msg remove 99").contains("Could not remove that message"));
        }
    }

    @Test
    void settingsCommandsSaveAndInfoShowsThem() throws Exception {
        try (TestHost host = start(runDir)) {
            assertTrue(host.run("mt msg time 10m").contains("interval set to 10m."));
            assertTrue(host.run("mt msg duration 5").contains("display time set to 5s."));
            assertTrue(host.run("mt msg prefix &6[NEWS]").contains("prefix updated."));
            assertTrue(host.run("mt msg order random").contains("order set to Random."));
            String info = host.run("mt msg info");
            // The countdown may already have dropped below ten minutes when info runs, so both 9
            // and 10 are accepted.
            assertTrue(info.matches("(?s).*Interval: 10m \\| Next message in: (9|10) minutes \\| Display time: 5s.*"), info);
            String saved = Files.readString(file());
            // "order random" is stored as random_order = true, and the display time without its s
            // suffix.
            for (String line : List.of("interval = \"10m\"", "display_seconds = 5", "prefix = \"&6[NEWS]\"", "random_order = true")) {
                assertTrue(saved.contains(line), saved);
            }
        }
    }

    @Test
    void schedulerSendsInOrderToEveryPlayerWithPrefixDurationAndSound() throws Exception {
        try (TestHost host = start(runDir)) {
            host.join("Alice", true);
            ServerPlayer bob = host.join("Bob", false);
            // With no screen open, the frame holds only the broadcast message.
            host.client.gui.setScreen(null);
            host.run("mt msg add Alpha");
            host.run("mt msg add Beta");
            host.run("mt msg add Gamma");
            host.run("mt msg prefix &6[NEWS]");
            // A one-second display time lets the await at the end see the message fade without a
            // long wait.
            host.run("mt msg duration 1");
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                sendNext(host);
                shown.add(host.frame("|"));
            }
            // Sequential order wraps around to the first message.
            assertEquals(List.of("[NEWS]||Alpha", "[NEWS]||Beta", "[NEWS]||Gamma", "[NEWS]||Alpha"), shown);
            // Bob is not an operator, yet each of the four sends played the sound to him.
            assertEquals(List.of(SOUND, SOUND, SOUND, SOUND), bob.sounds);
            // Nothing more until the next interval; the message fades after the display time.
            host.tick(5);
            // Five ticks without moving the deadline send nothing, so Bob's sound count stays at
            // four.
            assertEquals(4, bob.sounds.size());
            // An unknown or a malformed sound id plays nothing, and the scheduler still goes on.
            for (String badId : List.of("minecraft:no.such.sound", "Not A Sound!")) {
                // The regex swaps only the value of the sound key and leaves the rest of the saved
                // file as it was.
                Files.writeString(file(), Files.readString(file()).replaceAll("sound = \"[^\"]*\"", "sound = \"" + badId + "\""));
                // A bad sound id does not fail the reload: all five configs still load.
                assertTrue(host.run("mt reload").contains("Reloaded 5 of 5"), badId);
                sendNext(host);
                shown.add(host.frame("|"));
            }
            // The two sends continue the order after the wrapped Alpha, while Bob's sound count
            // stays at four.
            assertEquals(List.of("[NEWS]||Beta", "[NEWS]||Gamma"), shown.subList(4, 6));
            assertEquals(4, bob.sounds.size());
            // await keeps running the queues until the one-second display time has passed and the
            // frame is empty, or fails after five seconds.
            host.await(() -> host.frame("|").isEmpty());
        }
    }

    @Test
    void screensAddPageRemoveAndConfigure() throws Exception {
        try (TestHost host = start(runDir)) {
            host.join("Alice", true);
            host.console.handle("Alice: /mt gui");
            host.settle();
            host.press("Auto Messages");
            host.press("New message");
            // Filling the Message field already shows a preview under the default [MODTOOLS]
            // prefix, with the colour code not drawn.
            field(host, "Message").setValue("&bHello there");
            assertTrue(host.frame("|").contains("[MODTOOLS]||Hello there"), host.frame("|"));
            host.press("Add message");
            assertTrue(host.frame("|").contains("Message added."));
            // A blank message is not added, so only the first one is stored.
            field(host, "Message").setValue("   ");
            host.press("Add message");
            assertEquals(List.of(new AutoMessage("&bHello there")), AutoMessagesConfig.messages());

            // Ten more messages make eleven, more than the first page of the list shows.
            for (int i = 1; i <= 10; i++) {
                host.run("mt msg add m" + i);
            }
            host.press("Back");
            host.press("Message list");
            // The header gives the count, and each row reads as "A", the message text and "X".
            assertTrue(host.frame("|").contains("11 messages|A|Hello there|X|A|m1|X"), host.frame("|"));
            host.press(">");
            assertTrue(host.frame("|").contains("A|m10|X|2 / 2"), host.frame("|"));
            // The first X on the second page belongs to m10, the only row there.
            clickDelete(host, 0);
            assertTrue(host.frame("|").contains("10 messages"), host.frame("|"));
            assertTrue(host.frame("|").contains("Message removed.|"));
            assertEquals(10, AutoMessagesConfig.messages().size());
            assertFalse(AutoMessagesConfig.messages().contains(new AutoMessage("m10")));

            host.press("Back");
            host.press("Configuration");
            // The configuration fields open with the defaults: prefix, 5m interval, 8s display
            // time and the default sound.
            assertEquals("&7[&c&lMODTOOLS&7]|5m|8s|" + SOUND, field(host, "Prefix").getValue() + "|"
                    + field(host, "Interval").getValue() + "|" + field(host, "Display time").getValue() + "|"
                    + field(host, "Sound").getValue());
            field(host, "Prefix").setValue("&e[INFO]");
            field(host, "Interval").setValue("2h");
            field(host, "Display time").setValue("12s");
            field(host, "Sound").setValue("minecraft:block.note_block.pling");
            // Pressing the Sequential toggle switches to random order, which shows as randomOrder
            // true after Save.
            host.press("Sequential");
            host.press("Save");
            assertTrue(host.frame("|").contains("Auto message settings saved."));
            // The display time typed as "12s" is stored as 12, and the interval keeps its label
            // "2h".
            assertEquals("&e[INFO]|2h|12|minecraft:block.note_block.pling|true", AutoMessagesConfig.prefix() + "|"
                    + AutoMessagesConfig.intervalLabel() + "|" + AutoMessagesConfig.displaySeconds() + "|"
                    + AutoMessagesConfig.sound() + "|" + AutoMessagesConfig.randomOrder());
            // Right after saving, the countdown may read just under two hours, so both wordings
            // are accepted.
            assertTrue(host.frame("|").matches(".*next message in (1 hour|2 hours)\\..*"), host.frame("|"));

            // Invalid values save nothing and the fields are refilled from the server.
            field(host, "Interval").setValue("0m");
            host.press("Save");
            assertTrue(host.frame("|").contains("Invalid interval or display time."), host.frame("|"));
            // The rejected interval is replaced in the field by the value the server holds.
            assertEquals("2h", field(host, "Interval").getValue());
            assertEquals("2h", AutoMessagesConfig.intervalLabel());
            host.client.gui.setScreen(null);
        }
    }

    @Test
    void intervalDurationAndPrefixBounds() throws Exception {
        try (TestHost host = start(runDir)) {
            // Accepted: one minute up to thirty days in any unit, an upper-case unit and a leading
            // zero.
            for (String ok : List.of("1m", "30d", "720h", "2H", "05m")) {
                assertTrue(host.run("mt msg time " + ok).contains("interval set to"), ok);
            }
            // 43201m is one minute past 30 days (30 × 24 × 60 = 43200); the others lack a number
            // or unit, use an unknown or seconds unit, are negative, or are far too large.
            for (String bad : List.of("0m", "31d", "721h", "43201m", "10x", "5", "m", "-5m", "1s", "1234567890123456m")) {
                assertTrue(host.run("mt msg time " + bad).contains("Invalid interval"), bad);
            }
            // The label is kept exactly as typed, leading zero included, and the rejected values
            // after it change nothing.
            assertEquals("05m", AutoMessagesConfig.intervalLabel());
            // Display time runs from 1 to 3600 seconds, with an optional s suffix in either case,
            // so "9S" leaves 9.
            for (String ok : List.of("1", "3600", "8s", "9S")) {
                assertTrue(host.run("mt msg duration " + ok).contains("display time set to"), ok);
            }
            for (String bad : List.of("0", "3601", "-5", "s", "5m", "abc")) {
                assertTrue(host.run("mt msg duration " + bad).contains("Invalid display time"), bad);
            }
            assertEquals(9, AutoMessagesConfig.displaySeconds());
            // 128 characters is the longest prefix accepted and 129 is refused, so the
            // 128-character prefix is still in place at the next check.
            assertTrue(host.run("mt msg prefix " + "p".repeat(128)).contains("prefix updated"));
            assertTrue(host.run("mt msg prefix " + "q".repeat(129)).contains("too long (maximum 128"));
            // A 513-character message is refused.
            assertTrue(host.run("mt msg add " + "x".repeat(513)).contains("Could not add the message."));
            assertEquals("p".repeat(128), AutoMessagesConfig.prefix());
            assertTrue(Files.readString(file()).contains("interval = \"05m\""));
        }
    }

    @Test
    void schedulerWrapsAfterTheListShrinksSkipsAnEmptyListAndNeverRepeatsAtRandom() throws Exception {
        try (TestHost host = start(runDir)) {
            host.join("Alice", true);
            host.client.gui.setScreen(null);
            sendNext(host);
            // With no messages, a passed deadline draws nothing.
            assertFalse(host.frame("|").contains("[MODTOOLS]"), "nothing to send");
            host.run("mt msg add A");
            // The deadline was already past, so a plain tick sends the new message without another
            // sendNext.
            host.tick(1);
            host.settle();
            assertEquals("[MODTOOLS]||A", host.frame("|"), "a passed deadline sends the first message added");
            host.run("mt msg add B");
            host.run("mt msg add C");
            sendNext(host);
            sendNext(host);
            assertEquals("[MODTOOLS]||B", host.frame("|"));
            // Removing the third message shrinks the list to A and B, and the next send wraps back
            // to A.
            host.run("mt msg remove 3");
            sendNext(host);
            assertEquals("[MODTOOLS]||A", host.frame("|"), "the next index wraps into the shorter list");

            host.run("mt msg order random");
            host.run("mt msg add C");
            String last = host.frame("|");
            // In random order with three messages, none of twenty sends repeats the message shown
            // just before it.
            for (int i = 0; i < 20; i++) {
                sendNext(host);
                assertNotEquals(last, host.frame("|"));
                last = host.frame("|");
            }
            // With two messages left and no repeats, sends must alternate, so the four frames
            // follow the pattern first, second, first, second.
            host.run("mt msg remove 3");
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                sendNext(host);
                shown.add(host.frame("|"));
            }
            assertTrue(shown.equals(List.of(shown.get(0), shown.get(1), shown.get(0), shown.get(1))), shown::toString);
        }
    }

    @Test
    void reloadSeedsAFileWithoutPrefixMigratesTheOldPrefixAndRejectsInvalidFiles() throws Exception {
        try (TestHost host = start(runDir)) {
            host.run("mt msg time 10m");
            host.run("mt msg add Kept");
            // A file without a prefix key is new: it is rewritten with the defaults.
            Files.writeString(file(), "interval = \"2h\"\n[[messages]]\ntext = \"Dropped\"\n");
            // The reload still counts as success, though the file's interval and its message are
            // dropped.
            assertTrue(host.run("mt reload").contains("Reloaded 5 of 5"));
            assertEquals("&7[&c&lMODTOOLS&7]|5m|8", AutoMessagesConfig.prefix() + "|" + AutoMessagesConfig.intervalLabel()
                    + "|" + AutoMessagesConfig.displaySeconds());
            assertEquals(List.of(), AutoMessagesConfig.messages());
            assertTrue(Files.readString(file()).contains("prefix = \"&7[&c&lMODTOOLS&7]\""));

            // Missing keys keep the values in memory; the old default prefix is migrated and written back.
            host.run("mt msg time 10m");
            // The prefix in this file is the old default, which the reload replaces with the
            // current one.
            Files.writeString(file(), "prefix = \"&7[&e&lANUNCIOS&7]\"\n[[messages]]\ntext = \"One\"\n");
            assertTrue(host.run("mt reload").contains("Reloaded 5 of 5"));
            assertEquals("&7[&c&lMODTOOLS&7]|10m|[AutoMessage[text=One]]", AutoMessagesConfig.prefix() + "|"
                    + AutoMessagesConfig.intervalLabel() + "|" + AutoMessagesConfig.messages());
            assertTrue(Files.readString(file()).contains("prefix = \"&7[&c&lMODTOOLS&7]\""));

            // Any invalid value rejects the whole file and keeps the state.
            for (String bad : List.of("display_seconds = 0", "display_seconds = 3601", "interval = \"45d\"",
                    "prefix = \"" + "p".repeat(129) + "\"", "[[messages]]\ntext = \" \"")) {
                // Each bad file except the prefix case carries a valid prefix line, so only the
                // bad value decides the outcome and the file is not treated as new.
                Files.writeString(file(), (bad.startsWith("prefix") ? "" : "prefix = \"&b[NEW]\"\n") + bad + "\n");
                // One of the five configs fails, and the prefix and messages from before are kept.
                assertTrue(host.run("mt reload").contains("Only 4 of 5"), bad);
                assertEquals("&7[&c&lMODTOOLS&7]|One", AutoMessagesConfig.prefix() + "|" + AutoMessagesConfig.messages().get(0).text());
            }

            // At most 500 messages: a full list loads but takes no more; 501 is rejected.
            StringBuilder full = new StringBuilder("prefix = \"&b[NEW]\"\n");
            // Builds exactly 500 messages, m0 to m499.
            for (int i = 0; i < 500; i++) {
                full.append("[[messages]]\ntext = \"m").append(i).append("\"\n");
            }
            Files.writeString(file(), full);
            assertTrue(host.run("mt reload").contains("Reloaded 5 of 5"));
            // A list at 500 takes no more messages from the add command.
            assertTrue(host.run("mt msg add one more").contains("Could not add the message."));
            Files.writeString(file(), full + "[[messages]]\ntext = \"m500\"\n");
            assertTrue(host.run("mt reload").contains("Only 4 of 5"));
            // The 501-message file is refused, so the 500 messages loaded before remain.
            assertEquals(500, AutoMessagesConfig.messages().size());
        }
    }
}
