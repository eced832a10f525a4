/*
 * Drives moderation end to end through a TestHost: console lines run as the console, or as a
 * player when prefixed with "Name: ". The tests check console replies, messages to players,
 * disconnect screens, sounds, and the rows read back through Database.submit and
 * ActiveSanctionCache. ModerationFixtures supplies the steps that run a line and wait for its
 * reply, open the moderation screen, and search it. Each test gets its own run directory, and the
 * restart test opens two hosts one after the other over the same directory so that state has to
 * come back from disk.
 */
package net.teldania.modtools.moderation;

import static net.teldania.modtools.moderation.ModerationFixtures.clickStep;
import static net.teldania.modtools.moderation.ModerationFixtures.openModerationScreen;
import static net.teldania.modtools.moderation.ModerationFixtures.received;
import static net.teldania.modtools.moderation.ModerationFixtures.reply;
import static net.teldania.modtools.moderation.ModerationFixtures.search;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static net.teldania.modtools.TestHost.last;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.level.ServerPlayer;
import net.teldania.modtools.TestHost;
import net.teldania.modtools.data.Database;

class ModerationJobsTest {
    /**
     * Matches a "(dd/dd/dddd dd:dd)" stamp, so counting matches counts the dated list rows.
     */
    private static final Pattern DATED_ROW = Pattern.compile("\\(\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d\\)");

    @TempDir
    Path runDir;

    @Test
    void sanctionCommandsStoreNotifyAndBroadcast() {
        try (TestHost host = TestHost.start(runDir)) {
            ServerPlayer alice = host.join("Alice", true);
            ServerPlayer bob = host.join("Bob", false);
            // With no reason given, Bob gets the default warning text.
            reply(host, "mt warn Bob", "WARN applied to Bob.");
            assertTrue(received(bob).contains("Sanction received: WARN\n\nWarning for breaking the server rules."));
            reply(host, "mt tempmute Bob 30m spamming", "MUTE applied to Bob.");
            assertTrue(received(bob).contains("Sanction received: MUTE\n\nspamming"));

            // Not sent through reply; the test waits for Bob's disconnect screen, which must show
            // the type, the reason and the time remaining.
            host.console.handle("mt tempban Bob 2h griefing");
            host.await(() -> bob.connection.disconnectReason() != null);
            String screen = bob.connection.disconnectReason().getString();
            assertTrue(screen.contains("banned from the server: TEMPBAN") && screen.contains("Reason: griefing")
                    && screen.contains("Time remaining: "), screen);
            host.await(() -> received(alice).contains("Bob has received a TEMPBAN."));
            // Exactly one sound, so of the three sanctions, only the tempban broadcast is expected
            // to have played one for Alice.
            assertEquals(List.of("minecraft:block.beacon.deactivate"), alice.sounds);

            // Rows come back newest first: TEMPBAN, MUTE, WARN.
            List<Sanction> rows = Database.submit(() -> SanctionRepository.recentByPlayer(bob.getUUID(), 10)).join();
            assertEquals(List.of(SanctionType.TEMPBAN, SanctionType.MUTE, SanctionType.WARN),
                    rows.stream().map(Sanction::type).toList());
            // Commands without a player prefix are recorded with "Console" as the staff name.
            assertEquals("Console", rows.get(0).staffName());
            // 30m is 30 × 60,000 = 1,800,000 ms between creation and expiry.
            assertEquals(30 * 60_000L, rows.get(1).expiresAt() - rows.get(1).createdAt());
        }
    }

    @Test
    void unbanUnmuteAndUnwarnRevertTheLastMatchingSanction() {
        try (TestHost host = TestHost.start(runDir)) {
            ServerPlayer bob = host.join("Bob", false);
            reply(host, "mt warn Bob first", "WARN applied");
            reply(host, "mt warn Bob second", "WARN applied");
            reply(host, "mt mute Bob", "MUTE applied");
            assertTrue(reply(host, "mt unmute Bob", "Revoked").contains("Revoked the MUTE of Bob."));
            assertTrue(received(bob).contains("Your mute has been lifted."));
            // Warns are numbered in the order they were given, so #2 is "second" and only "first"
            // stays active.
            assertTrue(reply(host, "mt unwarn Bob 2", "Removed").contains("Removed WARN #2 from Bob."));
            assertEquals(List.of("first"), ActiveSanctionCache.forPlayer(bob.getUUID()).stream().map(Sanction::reason).toList());

            // An empty expected text is contained in any string, so reply returns without waiting;
            // the await on the next line does the waiting.
            reply(host, "mt ban Bob", "");
            host.await(() -> bob.connection.disconnectReason() != null);
            reply(host, "mt tempban Bob 1d", "");
            // The ban, the tempban and the remaining warn make three active sanctions.
            host.await(() -> ActiveSanctionCache.forPlayer(bob.getUUID()).size() == 3);
            // The permanent BAN is revoked first even though the TEMPBAN was issued later; a third
            // unban finds nothing left.
            assertTrue(reply(host, "mt unban Bob", "Revoked").contains("Revoked the BAN of Bob."));
            assertTrue(reply(host, "mt unban Bob", "Revoked").contains("Revoked the TEMPBAN of Bob."));
            assertTrue(reply(host, "mt unban Bob", "There is no active").contains("to revert."));
        }
    }

    @Test
    void tabOffersBannedPlayersAndActiveWarnNumbers() {
        try (TestHost host = TestHost.start(runDir)) {
            host.join("Alice", true);
            host.join("Bob", false);
            host.join("Carol", false);
            reply(host, "mt warn Bob Spamming", "WARN applied");
            reply(host, "mt warn Bob Caps", "WARN applied");
            host.console.handle("mt ban Carol");
            // Waits until Carol is gone, so the ban is in place before completions are asked for.
            host.await(() -> host.server.getPlayerList().getPlayerByName("Carol") == null);
            // Asks for Alice's completions of the partial command; the answer is the last output
            // line.
            host.console.handle("tab Alice /mt unban ");
            assertEquals("[Alice suggestions] Carol", last(host.output));
            host.console.handle("tab Alice /mt unwarn Bob ");
            // Active warns are offered by number with their reasons, in the order they were given.
            assertEquals("[Alice suggestions] 1 (Spamming), 2 (Caps)", last(host.output));
        }
    }

    @Test
    void listsAndHistoryShowRecentRowsNewestFirstWithDates() {
        try (TestHost host = TestHost.start(runDir)) {
            host.join("Bob", false);
            host.join("Carol", false);
            reply(host, "mt warn Bob late", "WARN applied to Bob");
            reply(host, "mt warn Carol rude", "WARN applied to Carol");
            reply(host, "mt mute Bob spam", "MUTE applied to Bob");
            String warns = reply(host, "mt warns", "Latest WARN sanctions (2 shown):");
            // Newest first: Carol's warning, given after Bob's, is row 1.
            assertTrue(warns.indexOf("1. Carol - rude (") < warns.indexOf("2. Bob - late ("), warns);
            // Two warns give exactly two dated rows; Bob's mute is not among them.
            assertEquals(2, DATED_ROW.matcher(warns).results().count());
            assertTrue(reply(host, "mt mutelist", "(1 shown)").contains("1. Bob - spam ("));
            // Only Bob's two sanctions appear, the MUTE before the older WARN.
            String history = reply(host, "mt history Bob", "Sanction history of Bob (2 shown):");
            assertTrue(history.indexOf("1. MUTE - spam (") < history.indexOf("2. WARN - late ("), history);
            reply(host, "mt ban Carol", "");
            // reply with an empty text does not wait, so the broadcast line is awaited here
            // instead.
            host.await(() -> host.output.stream().anyMatch(line -> line.contains("Carol has received a BAN.")));
            String bans = reply(host, "mt banlist", "Latest BAN sanctions (1 shown):");
            // With no reason given, the ban row shows the default ban reason.
            assertTrue(DATED_ROW.matcher(bans).find() && bans.contains("1. Carol - Sanctioned for breaking the server rules."), bans);
        }
    }

    @Test
    void bannedPlayersAreRefusedAndMutedPlayersSilenced() {
        try (TestHost host = TestHost.start(runDir)) {
            host.join("Bob", false);
            ServerPlayer carol = host.join("Carol", false);
            reply(host, "mt ban Bob cheating", "");
            host.await(() -> host.server.getPlayerList().getPlayerByName("Bob") == null);
            // On rejoining, Bob is refused with the ban screen and never appears in the player
            // list.
            ServerPlayer again = host.server.join("Bob", false);
            assertTrue(again.connection.disconnectReason().getString().contains("banned from the server: BAN"));
            assertTrue(host.server.getPlayerList().getPlayers().stream().noneMatch(player -> player == again));

            reply(host, "mt tempmute Carol 10m", "MUTE applied");
            int before = carol.messages.size();
            host.console.handle("Carol: hello");
            // Six private, emote and team commands, plus the plain chat line, make seven refusals.
            for (String command : List.of("/msg Bob hi", "/tell Bob hi", "/w Bob hi", "/me waves", "/teammsg hi", "/tm hi")) {
                host.console.handle("Carol: " + command);
            }
            List<String> replies = carol.messages.subList(before, carol.messages.size()).stream()
                    .map(message -> message.getString()).toList();
            assertEquals(7, replies.size(), replies.toString());
            // Depending on how much of the 10 minutes has passed, the remaining time is shown as 9
            // or 10 minutes.
            assertTrue(replies.stream().allMatch(text -> text.contains("You are muted and cannot send messages. Time remaining: 9 minutes.")
                    || text.contains("Time remaining: 10 minutes.")), replies.toString());
            // The muted chat line never reaches the server output.
            assertFalse(host.output.stream().anyMatch(line -> line.contains("<Carol> hello")));
        }
    }

    @Test
    void loginAndLogoutAreShownAsTheLastConnection() throws InterruptedException {
        try (TestHost host = TestHost.start(runDir)) {
            host.join("Alice", true);
            UUID bob = host.join("Bob", false).getUUID();
            // Waits for the login time to be stored before the logout is compared against it.
            host.await(() -> lastSeen(bob) > 0);
            long login = lastSeen(bob);
            // The 5 ms pause makes the logout time strictly later than the login time, so the
            // await below can tell them apart.
            Thread.sleep(5);
            host.console.handle("leave Bob");
            host.await(() -> lastSeen(bob) > login);
            openModerationScreen(host, "Alice");
            // The screen must show the stored logout time in the dd/MM/yyyy | HH:mm pattern in the
            // system time zone.
            search(host, "Bob", "Last seen: " + DateTimeFormatter.ofPattern("dd/MM/yyyy | HH:mm")
                    .format(Instant.ofEpochMilli(lastSeen(bob)).atZone(ZoneId.systemDefault())));
            host.client.gui.setScreen(null);
        }
    }

    /**
     * Blocks on the database task, so callers see the stored value at the moment they call.
     */
    private static long lastSeen(UUID player) {
        return Database.submit(() -> PlayerSeenRepository.lastSeen(player)).join();
    }

    @Test
    void sanctionsSurviveARestart() {
        try (TestHost host = TestHost.start(runDir)) {
            host.join("Bob", false);
            host.join("Carol", false);
            reply(host, "mt tempmute Carol 1h", "MUTE applied");
            reply(host, "mt ban Bob hacking", "");
            host.await(() -> host.server.getPlayerList().getPlayerByName("Bob") == null);
        }
        // A second host over the same run directory must still enforce the ban and the mute stored
        // by the first.
        try (TestHost host = TestHost.start(runDir)) {
            ServerPlayer bob = host.server.join("Bob", false);
            assertTrue(bob.connection.disconnectReason().getString().contains("Reason: hacking"));
            ServerPlayer carol = host.join("Carol", false);
            host.console.handle("Carol: hello");
            assertTrue(received(carol).contains("You are muted"));
            // The lookup ignores the case of the typed name and reports the stored name, Bob.
            assertTrue(reply(host, "mt history bOB", "Sanction history of Bob (1 shown)").contains("1. BAN - hacking"));
        }
    }

    @Test
    void moderationScreenSearchesAndAppliesThenRevertsARuleStep() throws InterruptedException {
        try (TestHost host = TestHost.start(runDir)) {
            host.join("Alice", true);
            ServerPlayer bob = host.join("Bob", false);
            openModerationScreen(host, "Alice");
            search(host, "Bob", "Status: No active sanctions");
            String shown = host.frame("\n");
            assertTrue(shown.contains("Sanctions received by Bob,") && shown.contains("Chat Flooding or Spam")
                    && shown.contains("1 / 2"), shown);

            // Clicking step 0 opens a confirmation dialog that wraps the rule name across two
            // lines.
            clickStep(host, "Chat Flooding or Spam", 0);
            assertTrue(host.frame("\n").contains("Apply a WARN to Bob for \"Chat Flooding or\nSpam\"?"));
            host.press("Confirm");
            // An "X" text line on its own marks the step as applied; waiting for it waits for the
            // server's answer.
            host.await(() -> host.frame("\n").contains("\nX\n"));
            assertTrue(received(bob).contains("Sanction received: WARN\n\nChat Flooding or Spam"));
            // The sanction records which rule it came from.
            assertEquals("flood-spam-chat", ActiveSanctionCache.forPlayer(bob.getUUID()).get(0).ruleId());

            Thread.sleep(550); // the server takes one rule step per half second from each moderator
            clickStep(host, "Chat Flooding or Spam", 0);
            assertTrue(host.frame("\n").contains("Revert the WARN of Bob for \"Chat Flooding or\nSpam\"?"));
            host.press("Revert");
            // The revert must clear both the cached sanction and the mark on the screen.
            host.await(() -> ActiveSanctionCache.forPlayer(bob.getUUID()).isEmpty() && !host.frame("\n").contains("\nX\n"));

            // A Revert pressed after the step was lifted elsewhere must not apply it again.
            Thread.sleep(550);
            clickStep(host, "Chat Flooding or Spam", 0);
            host.press("Confirm");
            host.await(() -> host.frame("\n").contains("\nX\n"));
            Thread.sleep(550);
            clickStep(host, "Chat Flooding or Spam", 0);
            // The warn is removed from the console while the Revert dialog is still open.
            reply(host, "mt unwarn Bob 1", "Removed WARN #1 from Bob.");
            host.press("Revert");
            host.await(() -> !host.frame("\n").contains("\nX\n"));
            host.client.gui.setScreen(null);
        }
    }

    @Test
    void configFilesAreWrittenWithDefaultsAndReloaded() throws Exception {
        // The config files are written under these paths when the host starts.
        Path settings = TestHost.configFile("moderation_settings.toml");
        Path rules = TestHost.configFile("moderation_rules.toml");
        try (TestHost host = TestHost.start(runDir)) {
            assertTrue(Files.readString(settings).contains("disconnect_prefix = \"&7[&c&lMODTOOLS&7]\""));
            // The default rules include a six-step escalation ending in a permanent ban.
            assertTrue(Files.readString(rules).contains("steps = [\"WARN\", \"WARN\", \"MUTE:6h\", \"MUTE:12h\", \"TEMPBAN:1d\", \"BAN\"]"));

            // Both files are overwritten with minimal content that replaces the defaults.
            Files.writeString(settings, "broadcast_sound = \"minecraft:entity.villager.no\"\ndisconnect_prefix = \"&6[SERVER]\"\n");
            Files.writeString(rules, "[[rules]]\nid = \"afk\"\nname = \"AFK\"\nicon = \"minecraft:clock\"\nsteps = [\"KICK\"]\n");
            // Reload must still report five of five configurations, and the rule list becomes only
            // "afk".
            assertEquals("[MODTOOLS] - Reloaded 5 of 5 configurations.", host.run("mt reload").strip());
            assertEquals(List.of("afk"), RulesConfig.rules().stream().map(Rule::id).toList());
            ServerPlayer alice = host.join("Alice", true);
            ServerPlayer bob = host.join("Bob", false);
            host.console.handle("mt kick Bob");
            host.await(() -> bob.connection.disconnectReason() != null && !alice.sounds.isEmpty());
            // The new prefix is used, and its &6 code does not appear in the screen text.
            assertTrue(bob.connection.disconnectReason().getString().startsWith("[SERVER]"));
            // The configured broadcast sound replaces the default beacon sound.
            assertEquals(List.of("minecraft:entity.villager.no"), alice.sounds);
        }
    }
}
