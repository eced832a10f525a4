package net.teldania.modtools.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.teldania.modtools.TestHost;
import net.teldania.modtools.broadcast.BroadcastConfig;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModToolsSoundsTest {
    @TempDir
    Path runDir;

    @Test
    void broadcastPlaysTheConfiguredSoundAndIgnoresBadIds() {
        try (TestHost host = TestHost.start(runDir)) {
            ServerPlayer alice = host.join("Alice", false);
            host.run("mt broadcast chat one");
            assertEquals(List.of("minecraft:entity.experience_orb.pickup"), alice.sounds);

            String sound = BroadcastConfig.sound();
            try {
                for (String badId : List.of("minecraft:no.such.sound", "Not A Sound!")) {
                    BroadcastConfig.setSound(badId);
                    int messages = alice.messages.size();
                    host.run("mt broadcast chat two");
                    assertEquals(messages + 1, alice.messages.size(), badId);
                    assertEquals(1, alice.sounds.size(), badId);
                }
            } finally {
                BroadcastConfig.setSound(sound);
            }
        }
    }
}
