/*
 * Opens the hub with /mt gui as an op player and checks that each of the four module buttons opens
 * its screen. On each screen the Back button must be drawn as an outline with no fill at its
 * corner, and pressing it must return the very same hub instance. It then checks that a primary
 * hub button is drawn filled, and that pressing Reload configs shows the reload count among the
 * rendered texts.
 */
package net.teldania.modtools.client.gui;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static net.teldania.modtools.TestHost.button;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.teldania.modtools.TestHost;
import net.teldania.modtools.automessages.client.AutoMessagesScreen;
import net.teldania.modtools.broadcast.client.BroadcastScreen;
import net.teldania.modtools.clearlag.client.ClearLagScreen;
import net.teldania.modtools.client.gui.widget.PanelButton;
import net.teldania.modtools.moderation.client.ModerationScreen;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HubScreenTest {
    @TempDir
    Path runDir;

    @Test
    void hubOpensEachModuleAndReloads() {
        try (TestHost host = TestHost.start(runDir)) {
            host.join("Alice", true);
            host.console.handle("Alice: /mt gui");
            host.settle();
            // The cast hub is kept so that each Back press can be checked for returning this same
            // object.
            HubScreen hub = assertInstanceOf(HubScreen.class, host.client.gui.screen());

            Map<String, Class<? extends Screen>> modules = Map.of("Moderation", ModerationScreen.class,
                    "Auto Messages", AutoMessagesScreen.class, "Broadcast", BroadcastScreen.class,
                    "ClearLag", ClearLagScreen.class);
            // Map.of has no set iteration order, so the modules are visited in no fixed order and
            // each check must hold whatever comes first.
            modules.forEach((label, screenClass) -> {
                button(hub, label).onPress();
                Screen module = assertInstanceOf(screenClass, host.client.gui.screen(), label);
                // Settles before the Back button is looked up and the frame is rendered.
                host.settle();
                PanelButton back = button(module, "< Back");
                GuiGraphicsExtractor frame = host.client.renderFrame();
                // The back button is secondary: outlined, not filled; the module buttons (primary) are filled.
                assertTrue(frame.outlines.contains(new GuiGraphicsExtractor.Outline(back.getX(), back.getY(),
                        back.getWidth(), back.getHeight(), 0xFF8B1A1F)), label);
                // No fill may start at the Back button's top-left corner.
                assertTrue(frame.fills.stream().noneMatch(fill -> fill.x1() == back.getX() && fill.y1() == back.getY()), label);
                back.onPress();
                assertSame(hub, host.client.gui.screen(), label);
            });
            PanelButton primary = button(hub, "Moderation");
            // A 150 by 20 filled rectangle is expected exactly at the Moderation button's
            // position.
            assertTrue(host.client.renderFrame().fills.contains(new GuiGraphicsExtractor.Fill(primary.getX(),
                    primary.getY(), primary.getX() + 150, primary.getY() + 20, 0xFF3B0A0E)));

            host.press("Reload configs");
            List<String> texts = host.client.renderFrame().textStrings();
            // On screen the reload text appears without the "[MODTOOLS] - " prefix that the chat
            // reply carries.
            assertTrue(texts.contains("Reloaded 5 of 5 configurations."), texts.toString());
        }
    }
}
