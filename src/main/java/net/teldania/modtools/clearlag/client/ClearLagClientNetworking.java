/*
 * Hands each server sync payload to the ClearLag screen currently shown on the client, matched by
 * screen class. If a different screen is open, the payload is dropped, so a reply that arrives
 * after the player has left a screen changes nothing. Archived recovery data goes to the same
 * recovery-screen entry point as live recovery data. The two open methods replace whatever is
 * shown with a new recovery or history screen built with a null parent.
 */
package net.teldania.modtools.clearlag.client;

import net.minecraft.client.Minecraft;
import net.teldania.modtools.clearlag.network.ClearLagArchivedRecoverySyncPayload;
import net.teldania.modtools.clearlag.network.ClearLagHistorySyncPayload;
import net.teldania.modtools.clearlag.network.ClearLagRecoverySyncPayload;
import net.teldania.modtools.clearlag.network.ClearLagSettingsSyncPayload;
import net.teldania.modtools.clearlag.network.ClearLagSourceListSyncPayload;
import net.teldania.modtools.clearlag.network.ClearLagStatusSyncPayload;

public final class ClearLagClientNetworking {

    private ClearLagClientNetworking() {
    }

    /**
     * Only a shown ClearLagInfoScreen receives settings; with no screen or another screen open,
     * the payload is discarded.
     */
    public static void handleSettingsSync(ClearLagSettingsSyncPayload payload) {
        if (Minecraft.getInstance().gui.screen() instanceof ClearLagInfoScreen screen) {
            screen.onSettingsSync(payload);
        }
    }

    public static void handleStatusSync(ClearLagStatusSyncPayload payload) {
        if (Minecraft.getInstance().gui.screen() instanceof ClearLagInfoScreen screen) {
            screen.onStatusSync(payload);
        }
    }

    public static void handleSourceListSync(ClearLagSourceListSyncPayload payload) {
        if (Minecraft.getInstance().gui.screen() instanceof ClearLagSourceListScreen screen) {
            screen.onSourceListSync(payload);
        }
    }

    public static void handleRecoverySync(ClearLagRecoverySyncPayload payload) {
        if (Minecraft.getInstance().gui.screen() instanceof ClearLagRecoveryScreen screen) {
            screen.onRecoverySync(payload);
        }
    }

    public static void handleHistorySync(ClearLagHistorySyncPayload payload) {
        if (Minecraft.getInstance().gui.screen() instanceof ClearLagHistoryScreen screen) {
            screen.onHistorySync(payload);
        }
    }

    /**
     * Archived snapshots are passed to the recovery screen's onRecoverySync, the same method name
     * used for live recovery data, so one screen shows both kinds.
     */
    public static void handleArchivedRecoverySync(ClearLagArchivedRecoverySyncPayload payload) {
        if (Minecraft.getInstance().gui.screen() instanceof ClearLagRecoveryScreen screen) {
            screen.onRecoverySync(payload);
        }
    }

    public static void openRecovery() {
        Minecraft.getInstance().gui.setScreen(new ClearLagRecoveryScreen(null));
    }

    public static void openHistory() {
        Minecraft.getInstance().gui.setScreen(new ClearLagHistoryScreen(null));
    }
}
