/*
 * Drives the broadcast feature end to end through a TestHost server with joined players and an
 * in-process client. Commands and GUI button presses go in, and the tests check the chat messages,
 * played sounds, rendered overlay text and saved config that come out. BroadcastConfig is JVM-wide
 * static state, so tests may change it freely and the @AfterEach hook puts back the prefix, sound
 * and 6 and 4 second defaults. The last three tests also call Channel.parse,
 * BroadcastConfig.applySettings and OverlayFade.alpha directly, two of them without a host.
 */
package net.teldania.modtools.broadcast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static net.teldania.modtools.TestHost.last;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.TextDraw;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerPlayer;
import net.teldania.modtools.TestHost;
import net.teldania.modtools.broadcast.BroadcastService.Channel;
import net.teldania.modtools.client.GuiClientNetworking;
import net.teldania.modtools.client.gui.overlay.ActionBarOverlay;
import net.teldania.modtools.client.gui.overlay.OverlayFade;
import net.teldania.modtools.client.gui.overlay.TitleOverlay;
import net.teldania.modtools.network.GuiAction;

class BroadcastTest {
    /**
     * The & colour codes are not meant to reach players as text: the tests expect this prefix to
     * read as "[MODTOOLS]" once rendered.
     */
    private static final String PREFIX = "&7[&c&lMODTOOLS&7]";
    private static final String SOUND = "minecraft:entity.experience_orb.pickup";
    private static final String PLING = "minecraft:block.note_block.pling";
    private static final TextColor GREEN = TextColor.fromLegacyFormat(ChatFormatting.GREEN);

    @TempDir
    Path runDir;

    /** The config and the client are static for the JVM; put the defaults back and close the screen for the next test. */
    @AfterEach
    void restoreDefaults() {
        // Seconds go in as strings, and the GUI test later reads these exact defaults back as "6s"
        // and "4s".
        assertTrue(BroadcastConfig.applySettings(PREFIX, SOUND, "6", "4"));
        Minecraft.getInstance().gui.setScreen(null);
    }

    @Test
    void chatBroadcastReachesEveryPlayerWithTheSound() {
        try (TestHost host = TestHost.start(runDir)) {
            ServerPlayer alice = host.join("Alice", true);
            ServerPlayer bob = host.join("Bob", false);
            // An empty reply means the command reported no error to its sender.
            assertEquals("", host.run("mt broadcast chat &aHello &lall"));
            for (ServerPlayer player : List.of(alice, bob)) {
                // The prefix and the message are set apart by blank lines, and &a and &l are taken
                // as styles, so they leave no characters behind.
                assertEquals("\n[MODTOOLS]\n\nHello all\n", last(player.messages).getString());
                assertEquals(List.of(SOUND), player.sounds);
            }
            List<Component> flat = last(bob.messages).toFlatList();
            Style hello = flat.stream().filter(piece -> piece.getString().equals("Hello ")).findFirst().orElseThrow().getStyle();
            Style all = flat.stream().filter(piece -> piece.getString().equals("all")).findFirst().orElseThrow().getStyle();
            // &a makes both pieces green, but &l only makes "all" bold; putting the four values in
            // one list shows every mismatch in a single failure.
            assertEquals(List.of(GREEN, false, GREEN, true), List.of(hello.getColor(), hello.isBold(), all.getColor(), all.isBold()));
            assertTrue(last(host.client.chat).getString().contains("Hello all"));
        }
    }

    @Test
    void actionBarAndTitleShowOnTheClientForTheConfiguredSeconds() {
        try (TestHost host = TestHost.start(runDir)) {
            ServerPlayer alice = host.join("Alice", true);
            // One second for the action bar and two for the title, so the two overlays expire at
            // different times and each expiry can be timed apart.
            assertTrue(BroadcastConfig.applySettings(PREFIX, SOUND, "1", "2"));
            long sent = System.currentTimeMillis();
            host.run("mt broadcast actionbar Restart soon");
            host.run("mt broadcast title Event now");
            assertEquals(List.of(SOUND, SOUND), alice.sounds);
            // The action bar contributes its prefix, a blank line and the message, then the title
            // adds its prefix and message.
            assertEquals(List.of("[MODTOOLS]", "", "Restart soon", "[MODTOOLS]", "Event now"),
                    host.client.renderFrame().textStrings());

            host.await(() -> !host.client.renderFrame().textStrings().contains("Restart soon"));
            // Having waited for the action bar to vanish, at least 1000 ms must have passed, so
            // the text was kept for the whole configured second.
            assertTrue(System.currentTimeMillis() - sent >= 1000);
            assertTrue(host.client.renderFrame().textStrings().contains("Event now"));
            // An empty text list means the title has expired as well, and at least 2000 ms after
            // sending.
            host.await(() -> host.client.renderFrame().texts.isEmpty());
            assertTrue(System.currentTimeMillis() - sent >= 2000);
        }
    }

    @Test
    void broadcastScreensSendAndSaveTheSettings() {
        try (TestHost host = TestHost.start(runDir)) {
            ServerPlayer alice = host.join("Alice", true);
            openBroadcastScreen(host);
            host.press("New broadcast");
            host.press("Title");
            // The first EditBox among the screen's children is the message field.
            fields(host).get(0).setValue("From the GUI");
            List<String> shown = host.client.renderFrame().textStrings();
            // The whole frame is given as the failure message, so a mismatch shows everything that
            // was drawn.
            assertTrue(shown.containsAll(List.of("● Title", "[MODTOOLS]", "From the GUI")), shown.toString());
            host.press("Send");
            shown = host.client.renderFrame().textStrings();
            // The hud is drawn before the screen: the title overlay shows the prefix over the message.
            // An earlier test's action bar may still be showing, so only the last hud lines are the title's.
            int screenStart = shown.indexOf("New Broadcast");
            assertEquals(List.of("[MODTOOLS]", "From the GUI"), shown.subList(screenStart - 2, screenStart));
            assertEquals(List.of(SOUND), alice.sounds);

            host.press("Back");
            host.press("Configuration");
            // The seconds fields show a trailing "s", although applySettings was given bare
            // numbers.
            assertEquals(List.of(PREFIX, SOUND, "6s", "4s"), fields(host).stream().map(EditBox::getValue).toList());
            // "10" has no unit and "3s" has one, so the test shows both forms are accepted when
            // saving.
            List<String> typed = List.of("&b[NEWS]", PLING, "10", "3s");
            for (int i = 0; i < typed.size(); i++) {
                fields(host).get(i).setValue(typed.get(i));
            }
            host.press("Save");
            assertTrue(host.client.renderFrame().textStrings().contains("Broadcast settings saved."));
            // After saving, both seconds fields are shown again with the "s" suffix, while the
            // config getters return plain integers.
            assertEquals(List.of("&b[NEWS]", PLING, "10s", "3s"), fields(host).stream().map(EditBox::getValue).toList());
            assertEquals(List.of("&b[NEWS]", PLING, 10, 3), List.of(BroadcastConfig.prefix(), BroadcastConfig.sound(),
                    BroadcastConfig.actionBarSeconds(), BroadcastConfig.titleSeconds()));
        }
    }

    @Test
    void reloadPicksUpTheEditedFileAndKeepsTheOldOneWhenItIsBad() throws Exception {
        try (TestHost host = TestHost.start(runDir)) {
            ServerPlayer alice = host.join("Alice", true);
            Path file = configFile();
            // Writes the TOML by hand, as an admin editing the file would.
            Files.writeString(file, "prefix = \"&e[NEWS]\"\nsound = \"" + PLING + "\"\nactionbar_seconds = 2\ntitle_seconds = 3\n");
            // The reload covers five configurations, and this edited file is one of them.
            assertTrue(host.run("mt reload").contains("Reloaded 5 of 5"));
            host.run("mt broadcast chat after");
            assertEquals("\n[NEWS]\n\nafter\n", last(alice.messages).getString());
            assertEquals(List.of(PLING), alice.sounds);
            assertEquals(List.of(2, 3), List.of(BroadcastConfig.actionBarSeconds(), BroadcastConfig.titleSeconds()));

            // title_seconds = 0 is below the allowed 1 to 3600 range, so the whole file is
            // refused: the prefix stays &e[NEWS] even though the new prefix line is valid.
            Files.writeString(file, "prefix = \"&e[BAD]\"\ntitle_seconds = 0\n");
            assertTrue(host.run("mt reload").contains("Only 4 of 5"));
            assertEquals("&e[NEWS]", BroadcastConfig.prefix());
        }
    }

    @Test
    void badMessagesAndChannelsAreReportedAndSendNothing() {
        try (TestHost host = TestHost.start(runDir)) {
            ServerPlayer alice = host.join("Alice", true);
            // 513 characters is one over the limit; 512 still goes through, and only that one
            // sound plays because the refused message sends nothing.
            assertTrue(host.run("mt broadcast chat " + "x".repeat(513))
                    .contains("The message must be between 1 and 512 characters long."));
            assertEquals("", host.run("mt broadcast chat " + "x".repeat(512)));
            assertEquals(1, alice.sounds.size());

            openBroadcastScreen(host);
            // Sends the GUI packet directly, skipping the screen's own checks, so the server's
            // validation of the channel id is what gets tested; settle lets the reply reach the
            // screen.
            GuiClientNetworking.send(GuiAction.SEND_BROADCAST, "shout", "hi", "");
            host.settle();
            assertTrue(host.frame(" ").contains("Unknown destination. Choose chat, action bar or title."));
            // A message of only spaces counts as empty on the server side.
            GuiClientNetworking.send(GuiAction.SEND_BROADCAST, "chat", "  ", "");
            host.settle();
            assertTrue(host.frame(" ").contains("The message cannot be empty."));

            // The screen itself drops a blank message without asking the server.
            host.press("New broadcast");
            fields(host).get(0).setValue("   ");
            host.press("Send");
            // No sound was added, so nothing was broadcast.
            assertEquals(1, alice.sounds.size());
            assertFalse(host.frame(" ").contains("The message cannot be empty."));
        }
    }

    @Test
    void channelParseIgnoresCaseInAnyLocaleAndRejectsUnknownIds() {
        assertEquals(Channel.CHAT, Channel.parse("chat"));
        // Matching ignores case, yet "action_bar" below is refused, so the underscore spelling is
        // not an accepted id.
        assertEquals(Channel.ACTION_BAR, Channel.parse("ActionBar"));
        Locale saved = Locale.getDefault();
        try {
            // With the Turkish default locale, default-locale case mapping turns "I" into a
            // dotless i, so "TITLE" would fail to match unless parse avoids the default locale.
            Locale.setDefault(Locale.forLanguageTag("tr"));
            assertEquals(Channel.TITLE, Channel.parse("TITLE"));
        } finally {
            Locale.setDefault(saved);
        }
        // A leading space is not trimmed away, and the empty string is refused too.
        for (String bad : List.of("action_bar", "", " chat", "shout")) {
            assertThrows(IllegalArgumentException.class, () -> Channel.parse(bad), bad);
        }
    }

    @Test
    void secondsMustBeOneTo3600AndABadValueChangesNothing(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("broadcast.toml");
        // "3600s" is accepted, so the suffix is allowed and the upper bound is inclusive.
        assertTrue(BroadcastConfig.applySettings(file, "&e[A]", SOUND, "1", "3600s"));
        // Each bad value is tried in both seconds positions: out of range, negative, a unit with
        // no number, empty, and a word.
        for (String bad : List.of("0", "3601", "-5", "s", "", "ten")) {
            assertFalse(BroadcastConfig.applySettings(file, "&e[B]", PLING, bad, "5"), bad);
            assertFalse(BroadcastConfig.applySettings(file, "&e[B]", PLING, "5", bad), bad);
        }
        // After twelve refused calls the first settings still hold, so a bad seconds value also
        // keeps the prefix and sound from changing.
        assertEquals(List.of("&e[A]", 1, 3600), List.of(BroadcastConfig.prefix(),
                BroadcastConfig.actionBarSeconds(), BroadcastConfig.titleSeconds()));
        // The file stores the bare number, without the "s" the caller passed.
        assertTrue(Files.readString(file).contains("title_seconds = 3600"));
    }

    @Test
    void overlaysFadeInAndOutAndExpire() throws Exception {
        // The expected values fit alpha = min(first, second) / third, clamped to 0 to 1: (300,
        // 300, 400) gives 0.75, (900, 100, 400) gives 100 / 400 = 0.25, and (-50, 1000, 400)
        // clamps to 0.
        assertEquals(0.0F, OverlayFade.alpha(0, 1000, 400));
        assertEquals(0.5F, OverlayFade.alpha(200, 800, 400));
        assertEquals(1.0F, OverlayFade.alpha(400, 600, 400));
        assertEquals(0.75F, OverlayFade.alpha(300, 300, 400));
        assertEquals(0.25F, OverlayFade.alpha(900, 100, 400));
        assertEquals(0.0F, OverlayFade.alpha(1000, 0, 400));
        assertEquals(0.0F, OverlayFade.alpha(-50, 1000, 400));

        try (TestHost host = TestHost.start(runDir)) {
            // A duration of zero ticks must never draw.
            ActionBarOverlay.show(Component.literal("P"), Component.literal("Never"), 0);
            // 4 ticks = 200 ms, shorter than both 400 ms fades, so the text never passes alpha 0.25.
            ActionBarOverlay.show(Component.literal("P"), Component.literal("Brief bar"), 4);
            TitleOverlay.show(Component.literal("T"), Component.literal("Brief title"), 4);
            // Text fainter than alpha byte 4 is not drawn, so let the fade-in begin.
            Thread.sleep(50);
            List<TextDraw> texts = host.client.renderFrame().texts;
            assertFalse(texts.stream().anyMatch(text -> text.text().equals("Never")));
            for (String shown : List.of("Brief bar", "Brief title")) {
                TextDraw draw = texts.stream().filter(text -> text.text().equals(shown)).findFirst().orElseThrow();
                // The top byte of the ARGB colour is the alpha; 0.25 × 255 rounds to 64, which is
                // 0x40.
                assertTrue(draw.color() >>> 24 <= 0x40, shown + " alpha " + (draw.color() >>> 24));
            }
            // 50 + 170 = 220 ms, past the 200 ms life of both overlays.
            Thread.sleep(170);
            assertTrue(host.client.renderFrame().texts.isEmpty());
        }
    }

    private static void openBroadcastScreen(TestHost host) {
        // The "Alice: " prefix makes the console run the command as the player Alice.
        host.console.handle("Alice: /mt gui");
        host.settle();
        host.press("Broadcast");
    }

    /**
     * Returns the edit boxes in the order the screen added them, which the tests use as field
     * positions.
     */
    private static List<EditBox> fields(TestHost host) {
        return host.client.gui.screen().children().stream()
                .filter(EditBox.class::isInstance).map(EditBox.class::cast).toList();
    }

    private static Path configFile() {
        return TestHost.configFile("broadcast.toml");
    }
}
