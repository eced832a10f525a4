package net.teldania.modtools.moderation.client;

import net.minecraft.client.Minecraft;
import net.teldania.modtools.moderation.network.PlayerSearchResultPayload;
import net.teldania.modtools.moderation.network.RulesSyncPayload;

/**
 * Both handlers act only while a ModerationScreen is the current screen. A payload that arrives
 * while any other screen is shown, including this package's confirmation screen, is dropped.
 */
public final class ModerationClientNetworking {

    /** Hands a search result to the open moderation screen, if any. */
    public static void handleSearchResult(PlayerSearchResultPayload payload) {
        if (Minecraft.getInstance().gui.screen() instanceof ModerationScreen screen) {
            screen.onSearchResult(payload);
        }
    }

    /** Hands a rules sync to the open moderation screen, if any. */
    public static void handleRulesSync(RulesSyncPayload payload) {
        if (Minecraft.getInstance().gui.screen() instanceof ModerationScreen screen) {
            screen.onRulesSync(payload);
        }
    }

    private ModerationClientNetworking() {}
}
