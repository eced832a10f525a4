/*
 * Checks that a player without operator rights is refused on both paths. The /mt command behaves
 * as unknown to him and offers him no completions. In the dashboard, pressing the config reload
 * shows a permission message, and the broadcast prefix stays as it was even though its config file
 * on disk was changed.
 */
package net.teldania.modtools.permission;

import static net.teldania.modtools.TestHost.last;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.level.ServerPlayer;
import net.teldania.modtools.TestHost;
import net.teldania.modtools.broadcast.BroadcastConfig;
import net.teldania.modtools.client.gui.HubScreen;

class PermissionGateTest {
    @TempDir
    Path runDir;

    @Test
    void aNonOperatorGetsNoCommandSuggestionOrDashboardAction() throws Exception {
        try (TestHost host = TestHost.start(runDir)) {
            // Bob joins first, so the client is his.
            ServerPlayer bob = host.join("Bob", false);
            host.join("Alice", true);
            // Bob gets the same reply as for a command that does not exist, because the dispatcher
            // skips a node whose requirement fails for the source.
            host.console.handle("Bob: /mt reload");
            assertTrue(last(bob.messages).getString().startsWith("Unknown or incomplete command"));
            host.console.handle("tab Bob /mt kick ");
            assertEquals("[Bob suggestions]", last(host.output));

            String prefix = BroadcastConfig.prefix();
            // The file is edited before the button is pressed, so a reload that did run would
            // change the prefix saved above. Comparing against that saved value then proves no
            // reload happened.
            Files.writeString(TestHost.configFile("broadcast.toml"), "prefix = \"&e[EDITED]\"\n");
            host.client.gui.setScreen(new HubScreen());
            host.press("Reload configs");
            assertTrue(host.frame(" ").contains("You do not have permission to do that."), host.frame(" "));
            assertEquals(prefix, BroadcastConfig.prefix());
            host.client.gui.setScreen(null);
        }
    }
}
