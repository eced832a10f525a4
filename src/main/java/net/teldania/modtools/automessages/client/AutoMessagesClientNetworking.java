/*
 * Routes auto-message payloads received on the client. List syncs and settings syncs go only to a
 * matching screen that is currently open and are dropped otherwise. Display payloads always go to
 * the action-bar overlay. Settings syncs are accepted by both the configuration screen and the
 * new-message screen.
 */
package net.teldania.modtools.automessages.client;

import net.minecraft.client.Minecraft;
import net.teldania.modtools.automessages.network.AutoMessageDisplayPayload;
import net.teldania.modtools.automessages.network.AutoMessagesSettingsSyncPayload;
import net.teldania.modtools.automessages.network.AutoMessagesSyncPayload;
import net.teldania.modtools.client.gui.overlay.ActionBarOverlay;

/**
 * Client-side payload handling for the auto-messages module. Sync handlers
 * only act when the matching screen is open and otherwise ignore the payload.
 */
public final class AutoMessagesClientNetworking {
    private AutoMessagesClientNetworking() { }

    public static void handleSync(AutoMessagesSyncPayload payload) {
        if (Minecraft.getInstance().gui.screen() instanceof AutoMessageListScreen screen) {
            screen.onSync(payload);
        }
    }

    public static void handleSettingsSync(AutoMessagesSettingsSyncPayload payload) {
        if (Minecraft.getInstance().gui.screen() instanceof AutoMessagesConfigScreen screen) {
            screen.onSettingsSync(payload);
        } else if (Minecraft.getInstance().gui.screen() instanceof NewAutoMessageScreen screen) {
            screen.onSettingsSync(payload);
        }
    }

    public static void handleDisplay(AutoMessageDisplayPayload payload) {
        // The raw prefix, raw message and tick duration go straight to the overlay, whatever
        // screen is open.
        ActionBarOverlay.show(payload.prefixRaw(), payload.messageRaw(), payload.durationTicks());
    }
}
