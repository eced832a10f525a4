/*
 * Checks that console replies and ModTools screens show translated text, not a raw translation key
 * or an unfilled placeholder. Four console commands must each answer with the "[MODTOOLS] - "
 * prefix and no match of RAW. Then Alice opens the GUI, enters Moderation, looks herself up and
 * pages forward, and every text drawn on the way is joined into one string, which must not match
 * RAW and must contain the opening of each rule's English name.
 */
package net.teldania.modtools;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static net.teldania.modtools.TestHost.button;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.locale.Language;
import net.teldania.modtools.moderation.Rule;
import net.teldania.modtools.moderation.RulesConfig;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LangFileTest {
    /** A raw translation key, or a placeholder left unfilled. */
    private static final Pattern RAW = Pattern.compile("[a-z]+\\.(modtools|moderation)\\.[a-z0-9_.]+|%(\\d\\$)?s");

    @TempDir
    Path runDir;

    @Test
    void consoleRepliesAndScreensShowNoRawKey() {
        try (TestHost host = TestHost.start(runDir)) {
            for (String line : List.of("mt reload", "mt history Nobody", "mt clearlag status", "mt msg info")) {
                String reply = host.run(line);
                assertTrue(reply.contains("[MODTOOLS] - ") && !RAW.matcher(reply).find(), line + ": " + reply);
            }

            host.join("Alice", true);
            host.console.handle("Alice: /mt gui");
            // settle runs five rounds of the server and client queues, so the screen opened by the
            // command exists before the first frame is read.
            host.settle();
            List<String> shown = new ArrayList<>(host.client.renderFrame().textStrings());
            button(host.client.gui.screen(), "Moderation").onPress();
            Screen moderation = host.client.gui.screen();
            moderation.children().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).findFirst()
                    .orElseThrow().setValue("Alice");
            // The first EditBox now holds Alice; settle lets the reply to this press reach the
            // screen before its texts are collected.
            button(moderation, "\uD83D\uDD0D").onPress();
            host.settle();
            shown.addAll(host.client.renderFrame().textStrings());
            button(moderation, ">").onPress();
            shown.addAll(host.client.renderFrame().textStrings());
            String text = String.join(" ", shown);
            assertFalse(RAW.matcher(text).find(), text);
            for (Rule rule : RulesConfig.rules()) {
                // With null as the default, a rule key that has no translation gives null, which
                // assertNotNull reports with the key.
                String english = Language.getInstance().getOrDefault(rule.translationKey(), null);
                assertNotNull(english, rule.translationKey());
                // Long names are cut after two wrapped lines; their start is enough.
                assertTrue(text.contains(english.substring(0, Math.min(20, english.length()))), english);
            }
        }
    }
}
