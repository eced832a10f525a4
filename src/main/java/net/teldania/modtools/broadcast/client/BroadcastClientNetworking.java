/*
 * Routes broadcast payloads received on the client. Settings syncs go to whichever broadcast
 * screen is open, and display payloads go to the title or action bar overlay.
 */
package net.teldania.modtools.broadcast.client;

import net.minecraft.client.Minecraft;
import net.teldania.modtools.broadcast.network.BroadcastDisplayPayload;
import net.teldania.modtools.broadcast.network.BroadcastSettingsSyncPayload;
import net.teldania.modtools.client.gui.overlay.ActionBarOverlay;
import net.teldania.modtools.client.gui.overlay.TitleOverlay;

/** Client handlers for Broadcast configuration and overlay payloads. */
public final class BroadcastClientNetworking {
    public static void handleSettingsSync(BroadcastSettingsSyncPayload payload) {
        // If neither broadcast screen is open, the sync is dropped.
        if (Minecraft.getInstance().gui.screen() instanceof NewBroadcastScreen screen) {
            screen.onSettingsSync(payload);
        } else if (Minecraft.getInstance().gui.screen() instanceof BroadcastConfigScreen screen) {
            screen.onSettingsSync(payload);
        }
    }

    public static void handleDisplay(BroadcastDisplayPayload payload) {
        // Only the kind "title" reaches the title overlay; every other kind, including
        // "actionbar", is shown in the action bar.
        if ("title".equals(payload.kind())) {
            TitleOverlay.show(payload.prefix(), payload.message(), payload.durationTicks());
        } else {
            ActionBarOverlay.show(payload.prefix(), payload.message(), payload.durationTicks());
        }
    }

    private BroadcastClientNetworking() {}
}
