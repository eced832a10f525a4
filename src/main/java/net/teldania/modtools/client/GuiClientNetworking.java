/*
 * Connects the shared GUI packets to the client. It sends an action with three string arguments to
 * the server, passes a returned result to whichever screen is open, and opens the hub screen.
 */
package net.teldania.modtools.client;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.teldania.modtools.client.gui.HubScreen;
import net.teldania.modtools.client.gui.ModToolsGuiScreen;
import net.teldania.modtools.network.GuiAction;
import net.teldania.modtools.network.GuiActionPayload;
import net.teldania.modtools.network.GuiResultPayload;

/**
 * Client-side helpers for the shared GUI packets (touches {@link Minecraft}).
 */
public final class GuiClientNetworking {

    /**
     * Null arguments are turned into empty strings before the payload is built. Callers can
     * therefore pass null for unused slots, and the payload never carries null.
     */
    public static void send(GuiAction action, String arg1, String arg2, String arg3) {
        ClientPacketDistributor.sendToServer(
                new GuiActionPayload(action,
                        arg1 == null ? "" : arg1,
                        arg2 == null ? "" : arg2,
                        arg3 == null ? "" : arg3));
    }

    /**
     * The result is dropped silently when the current screen is not a ModToolsGuiScreen, for
     * example if the player closed the GUI before the reply arrived.
     */
    public static void handleResult(GuiResultPayload payload) {
        if (Minecraft.getInstance().gui.screen() instanceof ModToolsGuiScreen screen) {
            screen.onActionResult(payload.success(), payload.message());
        }
    }

    /**
     * A fresh HubScreen is built on each call, so no layout state is kept from an earlier visit.
     */
    public static void openDashboard() {
        Minecraft.getInstance().gui.setScreen(new HubScreen());
    }

    private GuiClientNetworking() {
    }
}
