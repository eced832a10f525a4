// Stand-in for Minecraft's InventoryMenu: the player's inventory screen state, synced to the client.
package net.minecraft.world.inventory;

public class InventoryMenu {
    private int changesSent;

    /** Pushes the inventory to the client; the stand-in client has no inventory view, so it only counts the syncs. */
    public void broadcastChanges() {
        changesSent++;
    }

    public int changesSent() {
        return changesSent;
    }
}
