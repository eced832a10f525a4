// Stand-in for Minecraft's InventoryMenu: the player's inventory screen state, synced to the client.
package net.minecraft.world.inventory;

public class InventoryMenu {
    /** Pushes the inventory to the client; the stand-in client has no inventory view, so there is nothing to push. */
    public void broadcastChanges() {
    }
}
