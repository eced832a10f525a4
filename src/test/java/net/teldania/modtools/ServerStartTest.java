package net.teldania.modtools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerStartTest {
    @TempDir
    Path runDir;

    @Test
    void reloadReportsEveryRegisteredConfiguration() {
        try (TestHost host = TestHost.start(runDir)) {
            assertEquals("[MODTOOLS] - Reloaded 5 of 5 configurations.", host.run("mt reload").strip());
            assertTrue(host.run("mt nosuch").contains("Unknown or incomplete command"));
        }
    }
}
