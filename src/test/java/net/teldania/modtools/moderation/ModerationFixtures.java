package net.teldania.modtools.moderation;

import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.teldania.modtools.TestHost;
import net.teldania.modtools.client.gui.ResponsivePanelLayout;
import net.teldania.modtools.client.gui.widget.SuggestingTextField;

/** Console and moderation-screen steps shared by the moderation tests. */
final class ModerationFixtures {
    private ModerationFixtures() {
    }

    /** Runs a console line and waits until the console's replies contain the expected text. */
    static String reply(TestHost host, String line, String expected) {
        int before = host.server.consoleMessages.size();
        host.console.handle(line);
        host.await(() -> host.repliesSince(before).contains(expected));
        return host.repliesSince(before);
    }

    static String received(ServerPlayer player) {
        return String.join("\n", player.messages.stream().map(Component::getString).toList());
    }

    /** Opens the hub with /mt gui as the client's player, then its moderation screen. */
    static void openModerationScreen(TestHost host, String opName) {
        host.console.handle(opName + ": /mt gui");
        host.settle();
        host.press("Moderation");
    }

    /** Types the name, presses the search button and waits for the result to be shown. */
    static void search(TestHost host, String name, String expected) {
        host.client.gui.screen().children().stream().filter(SuggestingTextField.class::isInstance)
                .map(SuggestingTextField.class::cast).findFirst().orElseThrow().setValue(name);
        host.press("🔍");
        host.await(() -> host.frame("\n").contains(expected));
    }

    /** Clicks the checkbox of a rule's step where the last frame drew it (the screen is 650 x 423). */
    static void clickStep(TestHost host, String ruleName, int step) {
        GuiGraphicsExtractor graphics = host.client.renderFrame();
        // The rules column is drawn after the history rows, which may show the same name.
        int rowY = graphics.texts.stream().filter(text -> text.text().equals(ruleName))
                .reduce((first, last) -> last).orElseThrow().y();
        List<GuiGraphicsExtractor.Outline> boxes = graphics.outlines.stream()
                .filter(box -> box.width() == 12 && Math.abs(box.y() - rowY) <= 4)
                .sorted(Comparator.comparingInt(GuiGraphicsExtractor.Outline::x)).toList();
        var screen = host.client.gui.screen();
        ResponsivePanelLayout layout = ResponsivePanelLayout.fit(screen.width, screen.height, 650, 423);
        double x = layout.offsetX() + (boxes.get(step).x() + 6) * layout.scale();
        double y = layout.offsetY() + (boxes.get(step).y() + 6) * layout.scale();
        screen.mouseClicked(new MouseButtonEvent(x, y, new MouseButtonInfo(0, 0)), false);
    }
}
