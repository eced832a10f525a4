/*
 * Checks that a system reply marked for centring reaches the client chat padded exactly once,
 * while an unmarked error reply arrives as sent.
 */
package net.teldania.modtools.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.teldania.modtools.TestHost;
import net.teldania.modtools.util.ChatCenter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientChatCenteringTest {
    @TempDir
    Path runDir;

    @Test
    void markedSystemMessagesArriveCentredOnce() {
        try (TestHost host = TestHost.start(runDir)) {
            host.join("Alice", true);
            // Only chat lines added by the two commands below are compared.
            int before = host.client.chat.size();
            host.console.handle("Alice: /mt reload");
            host.console.handle("Alice: /mt nosuch");
            host.settle();
            // The server-side copies are unpadded and serve as the reference text.
            List<Component> sent = host.server.getPlayerList().getPlayerByName("Alice").messages;
            List<String> chat = host.client.chat.subList(before, host.client.chat.size()).stream().map(Component::getString).toList();
            // One line per command, so centring must not add or split chat entries.
            assertEquals(2, chat.size(), chat.toString());
            String reload = "[MODTOOLS] - Reloaded 5 of 5 configurations.";
            assertEquals(reload, sent.get(0).getString().strip());
            // Blank framing lines stay empty; the text line gets the padding.
            assertTrue(chat.get(0).startsWith("\n   ") && chat.get(0).strip().equals(reload), chat.get(0));
            // Padding must equal a single ChatCenter.centerWrapped pass with the client font's
            // widths.
            assertEquals(ChatCenter.centerWrapped(sent.get(0), host.client.font::width).getString(), chat.get(0));
            // The unknown-command error is not marked, so it is shown unchanged.
            assertEquals(sent.get(1).getString(), chat.get(1));
            assertTrue(chat.get(1).startsWith("Unknown or incomplete command"), chat.get(1));
        }
    }
}
