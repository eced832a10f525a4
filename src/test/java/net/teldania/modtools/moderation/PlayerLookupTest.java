package net.teldania.modtools.moderation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.teldania.modtools.TestHost;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayerLookupTest {
    @TempDir
    Path runDir;

    @Test
    void moderationCommandFindsAnOfflineButSeenPlayer() {
        try (TestHost host = TestHost.start(runDir)) {
            ServerPlayer alice = host.join("Alice", false);
            host.run("leave Alice");
            host.run("mt warn aLiCe");
            host.await(() -> host.server.consoleMessages.stream().map(Component::getString)
                    .anyMatch(line -> line.contains("WARN applied to Alice")));
            assertEquals(alice.getGameProfile(), PlayerLookup.resolve(host.server, "ALICE").orElseThrow());
            assertTrue(host.run("mt warn Nobody").contains("Player not found"));
        }
    }
}
