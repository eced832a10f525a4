/*
 * Checks moderation edge rules against the classes themselves and through commands: the bounds on
 * sanction durations, and which active ban a joining player meets when a UUID and a name both
 * match. It also covers how a short mute expires, the rule that a rule step can only be reverted
 * while it is the last one applied, and the error replies for unknown players and bad numbers.
 */
package net.teldania.modtools.moderation;

import static net.teldania.modtools.moderation.ModerationFixtures.openModerationScreen;
import static net.teldania.modtools.moderation.ModerationFixtures.received;
import static net.teldania.modtools.moderation.ModerationFixtures.reply;
import static net.teldania.modtools.moderation.ModerationFixtures.search;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.level.ServerPlayer;
import net.teldania.modtools.TestHost;
import net.teldania.modtools.data.Database;
import net.teldania.modtools.moderation.network.ModerationNetworking;

class ModerationRulesTest {
    @TempDir
    Path runDir;

    @Test
    void durationsAreBoundedFromOneMinuteToOneYear() {
        try (TestHost host = TestHost.start(runDir)) {
            UUID bob = host.join("Bob", false).getUUID();
            // These are rejected: zero, an unknown unit, a fraction, 366 days, and 8761 hours (one
            // hour past 365 × 24 = 8760).
            for (String wrong : List.of("0m", "5x", "1.5h", "366d", "8761h")) {
                reply(host, "mt tempmute Bob " + wrong, "Invalid duration. Use a number followed by m, h or d");
            }
            // Both bounds are accepted; 8760h is exactly 365 days.
            for (String bound : List.of("1m", "365d", "8760h")) {
                reply(host, "mt tempmute Bob " + bound, "MUTE applied to Bob.");
            }
            // The service enforces the same bounds: 59 seconds is under a minute, and 365 days
            // plus a minute is over a year.
            for (Duration wrong : List.of(Duration.ofSeconds(59), Duration.ofDays(365).plusMinutes(1))) {
                assertFalse(SanctionService.apply(host.server, bob, "Bob", SanctionType.MUTE, wrong, "spam",
                        "Console", null, -1).join().success());
            }
            assertEquals(Duration.ofDays(365), RuleStep.parse("tempban:365d").duration());
            // 1470 minutes (24.5 hours) keeps its label in minutes.
            assertEquals("1470m", RuleStep.parse("mute:1470m").durationLabel());
            // A MUTE needs a duration and a BAN takes none, and out-of-range durations are refused
            // as well.
            for (String wrong : List.of("MUTE:0m", "TEMPBAN:366d", "MUTE", "BAN:1d")) {
                assertThrows(IllegalArgumentException.class, () -> RuleStep.parse(wrong), wrong);
            }
        }
    }

    @Test
    void aBanIsLookedUpByUuidThenByNameWithPermanentBansFirstThenTheNewest() {
        try (TestHost host = TestHost.start(runDir)) {
            UUID bob = UUID.randomUUID();
            ActiveSanctionCache.add(sanction(1, UUID.randomUUID(), "Bob", SanctionType.BAN, 100));
            ActiveSanctionCache.add(sanction(2, bob, "Bobby", SanctionType.MUTE, 150));
            // Bob's UUID has only a MUTE, so the BAN stored under another UUID is found by name,
            // with the case ignored.
            assertEquals(1, BanEnforcer.resolveActiveBan(bob, "BOB").id());
            ActiveSanctionCache.add(sanction(3, bob, "Bobby", SanctionType.TEMPBAN, 200));
            // A TEMPBAN under Bob's own UUID wins over the name match.
            assertEquals(3, BanEnforcer.resolveActiveBan(bob, "Bob").id());
            ActiveSanctionCache.add(sanction(4, bob, "Bobby", SanctionType.TEMPBAN, 300));
            // Of two TEMPBANs, the one with the later createdAt (300 against 200) wins.
            assertEquals(4, BanEnforcer.resolveActiveBan(bob, "Bob").id());
            ActiveSanctionCache.add(sanction(5, bob, "Bobby", SanctionType.BAN, 50));
            // A permanent BAN wins even though its createdAt of 50 is the oldest.
            assertEquals(5, BanEnforcer.resolveActiveBan(bob, "Bob").id());
            assertNull(BanEnforcer.resolveActiveBan(UUID.randomUUID(), "Carol"));
        }
    }

    private static Sanction sanction(long id, UUID player, String name, SanctionType type, long createdAt) {
        // Timed types expire an hour from now so that they count as active; other types get 0.
        long expiresAt = type.requiresDuration() ? System.currentTimeMillis() + 3_600_000 : 0;
        return new Sanction(id, player, name, null, -1, type, "reason", createdAt, expiresAt, true, "Console");
    }

    @Test
    void anExpiredMuteNoLongerAppliesAndCannotBeReverted() throws InterruptedException {
        try (TestHost host = TestHost.start(runDir)) {
            ServerPlayer carol = host.join("Carol", false);
            long now = System.currentTimeMillis();
            // The mute is inserted and cached directly, bypassing the service, so it can last only
            // 600 ms, below the one-minute minimum that the service enforces.
            long id = Database.submit(() -> {
                Sanction row = new Sanction(0, carol.getUUID(), "Carol", null, -1, SanctionType.MUTE, "flood",
                        now, now + 600, true, "Console");
                long inserted = SanctionRepository.insert(row);
                // The cached copy carries the id the database returned, so the later revert
                // targets the same row.
                ActiveSanctionCache.add(new Sanction(inserted, row.playerUuid(), "Carol", null, -1, SanctionType.MUTE,
                        "flood", now, now + 600, true, "Console"));
                return inserted;
            }).join();
            host.console.handle("Carol: hi");
            assertTrue(received(carol).contains("You are muted"));

            // Sleeps until 650 ms after creation, 50 ms past expiry; Math.max keeps the sleep
            // length from going negative.
            Thread.sleep(Math.max(0, now + 650 - System.currentTimeMillis()));
            host.console.handle("Carol: hi again");
            assertTrue(host.output.stream().anyMatch(line -> line.contains("<Carol> hi again")));
            reply(host, "mt unmute Carol", "There is no active MUTE to revert.");
            // Reverting the expired row directly reports false as well.
            assertFalse(Database.submit(() -> SanctionRepository.revertOne(id, System.currentTimeMillis())).join());
        }
    }

    @Test
    void aRuleStepIsRevertedOnlyAsTheLastAppliedAndOthersAreIgnored() throws InterruptedException {
        try (TestHost host = TestHost.start(runDir)) {
            host.join("Alice", true);
            UUID bob = host.join("Bob", false).getUUID();
            // Applies steps 0 and 1 of the rule, both WARN, giving two active warns.
            for (int step = 0; step < 2; step++) {
                SanctionService.apply(host.server, bob, "Bob", SanctionType.WARN, null, "Flood o Spam en Chat",
                        "Alice", "flood-spam-chat", step);
            }
            host.await(() -> ActiveSanctionCache.forPlayer(bob).size() == 2);
            // flood-spam-chat is WARN, WARN, MUTE:6h, ...; the server takes one step a half second from each moderator.
            ModerationNetworking.sendApplyRuleStep(bob.toString(), "Bob", "flood-spam-chat", 0, true);
            host.settle();
            Thread.sleep(550);
            // Neither the step 0 request nor this step 3 request changes anything.
            ModerationNetworking.sendApplyRuleStep(bob.toString(), "Bob", "flood-spam-chat", 3, false);
            host.settle();
            assertEquals(2, ActiveSanctionCache.forPlayer(bob).size());
            Thread.sleep(550);
            // Only step 1, the last applied, is taken back, which leaves the step 0 warn.
            ModerationNetworking.sendApplyRuleStep(bob.toString(), "Bob", "flood-spam-chat", 1, true);
            host.await(() -> ActiveSanctionCache.forPlayer(bob).size() == 1);
            assertEquals(0, ActiveSanctionCache.forPlayer(bob).get(0).stepIndex());
        }
    }

    @Test
    void mistakesAreReportedToTheIssuer() {
        try (TestHost host = TestHost.start(runDir)) {
            host.join("Alice", true);
            host.join("Bob", false);
            // Each command reports an unknown name in the same way.
            for (String command : List.of("mt ban Nobody", "mt unban Nobody", "mt history Nobody", "mt unwarn Nobody 1")) {
                reply(host, command, "Player not found.");
            }
            reply(host, "mt warn Bob", "WARN applied");
            reply(host, "mt unwarn Bob 9", "There is no active WARN with that number.");
            reply(host, "mt unwarn Bob 1", "Removed WARN #1 from Bob.");

            openModerationScreen(host, "Alice");
            // A blank search shows the prompt instead of a lookup result.
            search(host, " ", "Search for a player to see their status.");
            // A 19-letter name, longer than any valid player name, is reported as not found.
            search(host, "ABCDEFGHIJKLMNOPQRS", "Player not found.");
            host.client.gui.setScreen(null);
        }
    }
}
