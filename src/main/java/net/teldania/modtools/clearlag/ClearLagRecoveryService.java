/*
 * Keeps the latest ClearLag sweep as an in-memory snapshot in a LatestSnapshotStore, passes each
 * recorded sweep to ClearLagSnapshotArchive as well, and lets players page through either source
 * and take copies of stored stacks. recordSweep fills the store, and page and recover read the
 * latest snapshot by generation. history, archivedPage and recoverArchived work on archived
 * snapshots through futures. All deliveries go through deliver, which adds a copy to the player's
 * inventory and leaves the stored stack untouched.
 */
package net.teldania.modtools.clearlag;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.teldania.modtools.ModTools;

public final class ClearLagRecoveryService {
    public static final int PAGE_SIZE = 54;

    /**
     * recover passes generation back to the store together with the slot index and gets STALE when
     * the store has no stack for that pair. stackCount is the snapshot's total number of stacks,
     * while slots holds only the current page.
     */
    public record SnapshotPage(
        long generation, long createdAtMillis, int itemCount,
        int omittedStacks, boolean forced, int stackCount,
        int page, int totalPages, List<RecoverySlot> slots
    ) {}

    public record RecoverySlot(int index, ItemStack stack) {}

    public record ArchivedSnapshotPage(
        String snapshotId, long createdAtMillis, int itemCount,
        int omittedStacks, boolean forced, int stackCount,
        int page, int totalPages, List<RecoverySlot> slots
    ) {}

    public enum RecoveryResult { SUCCESS, INVENTORY_FULL, STALE }

    private static final LatestSnapshotStore<ItemStack> STORE = new LatestSnapshotStore<>();

    private ClearLagRecoveryService() {}

    /**
     * Stores at most the configured number of individual stacks from the swept snapshot.
     */
    public static void recordSweep(List<ItemStack> removedStacks, int removedItems, boolean forced) {
        // Turning recovery off also discards the stored snapshot at the next sweep, and nothing is
        // archived.
        if (!ClearLagConfig.recoveryEnabled()) {
            STORE.clear();
            return;
        }
        if (removedItems <= 0 || removedStacks.isEmpty()) return;
        int limit = ClearLagConfig.recoveryMaxStacks();
        List<ItemStack> captured = new ArrayList<>(Math.min(removedStacks.size(), limit));
        // Empty stacks are skipped and do not count toward the limit. Each stack is copied so the
        // caller's list and the snapshot share no objects.
        for (int i = 0; i < removedStacks.size() && captured.size() < limit; i++) {
            ItemStack stack = removedStacks.get(i);
            if (!stack.isEmpty()) captured.add(stack.copy());
        }
        // omitted counts everything not captured, including skipped empty stacks. For example, 12
        // stacks with a limit of 10 and none empty give 10 captured and 2 omitted.
        int omitted = Math.max(0, removedStacks.size() - captured.size());
        LatestSnapshotStore.View<ItemStack> view = STORE.replace(
            captured, removedItems, omitted, System.currentTimeMillis(), forced
        );
        ModTools.LOGGER.info(
            "[MODTOOLS] ClearLag recovery snapshot {} created: {} stacks, {} items, {} omitted stacks, forced={}",
            view.generation(), captured.size(), removedItems, omitted, forced
        );
        // The archive gets the store's timestamp, so both records carry the same creation time.
        ClearLagSnapshotArchive.archive(
            captured, removedItems, omitted, view.createdAtMillis(), forced
        );
    }

    /**
     * Returns a bounded page while retaining original catalogue slot indices.
     */
    public static SnapshotPage page(int requestedPage) {
        LatestSnapshotStore.View<ItemStack> view = STORE.view();
        // This is ceiling division with a minimum of one page: 120 slots give (120 + 53) / 54 = 3
        // pages, and an empty snapshot still gives 1. A request for page 7 is clamped to page 2,
        // covering slots 108 to 119, and a negative request is clamped to page 0.
        int totalPages = Math.max(1, (view.slots().size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int page = Math.max(0, Math.min(requestedPage, totalPages - 1));
        int from = page * PAGE_SIZE;
        int to = Math.min(from + PAGE_SIZE, view.slots().size());
        List<RecoverySlot> slots = new ArrayList<>(Math.max(0, to - from));
        for (LatestSnapshotStore.Slot<ItemStack> slot : view.slots().subList(from, to)) {
            // Each stack is copied so callers cannot change the stored snapshot. The store's own
            // slot.index() is kept instead of the stack's position in this page.
            slots.add(new RecoverySlot(slot.index(), slot.value().copy()));
        }
        return new SnapshotPage(
            view.generation(), view.createdAtMillis(), view.itemCount(),
            view.omittedStacks(), view.forced(), view.slots().size(),
            page, totalPages, List.copyOf(slots)
        );
    }

    /**
     * Copies (does not move) the requested snapshot stack into the player's inventory.
     */
    public static RecoveryResult recover(
        ServerPlayer player, long generation, int slotIndex
    ) {
        // STALE covers any generation and slot pair that the store cannot resolve.
        Optional<ItemStack> stored = STORE.get(generation, slotIndex);
        if (stored.isEmpty()) return RecoveryResult.STALE;
        return deliver(player, stored.get(), Long.toString(generation));
    }

    public static CompletableFuture<List<ClearLagSnapshotMetadata>> history() {
        return ClearLagSnapshotArchive.history();
    }

    public static CompletableFuture<ArchivedSnapshotPage> archivedPage(
        String snapshotId, int requestedPage
    ) {
        return ClearLagSnapshotArchive.load(snapshotId).thenApply(snapshot -> {
            List<ItemStack> stacks = snapshot.stacks();
            // The paging matches page, but here the slot index is the position in the archived
            // list.
            int totalPages = Math.max(1, (stacks.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            int page = Math.max(0, Math.min(requestedPage, totalPages - 1));
            int from = page * PAGE_SIZE;
            int to = Math.min(from + PAGE_SIZE, stacks.size());
            List<RecoverySlot> slots = new ArrayList<>(Math.max(0, to - from));
            for (int index = from; index < to; index++) {
                slots.add(new RecoverySlot(index, stacks.get(index).copy()));
            }
            ClearLagSnapshotMetadata metadata = snapshot.metadata();
            return new ArchivedSnapshotPage(
                metadata.id(), metadata.createdAtMillis(), metadata.itemCount(),
                metadata.omittedStacks(), metadata.forced(), stacks.size(),
                page, totalPages, List.copyOf(slots)
            );
        });
    }

    public static CompletableFuture<RecoveryResult> recoverArchived(
        ServerPlayer player, String snapshotId, int slotIndex
    ) {
        return ClearLagSnapshotArchive.load(snapshotId).thenCompose(snapshot -> {
            // An index outside the archived list completes the future with STALE instead of
            // failing it.
            if (slotIndex < 0 || slotIndex >= snapshot.stacks().size()) {
                return CompletableFuture.completedFuture(RecoveryResult.STALE);
            }
            CompletableFuture<RecoveryResult> delivered = new CompletableFuture<>();
            MinecraftServer server = player.level().getServer();
            if (server == null) {
                delivered.complete(RecoveryResult.STALE);
                return delivered;
            }
            // The stack is copied here, before the work moves to the server thread.
            ItemStack stack = snapshot.stacks().get(slotIndex).copy();
            // The inventory change runs on the server thread through execute, and the future
            // completes there.
            server.execute(() -> {
                // This is a reference comparison, so a player who left, or rejoined as a new
                // ServerPlayer object, while the archive was loading gets STALE instead of the
                // item.
                if (server.getPlayerList().getPlayer(player.getUUID()) != player) {
                    delivered.complete(RecoveryResult.STALE);
                    return;
                }
                delivered.complete(deliver(player, stack, snapshotId));
            });
            return delivered;
        });
    }

    private static RecoveryResult deliver(
        ServerPlayer player, ItemStack original, String snapshotId
    ) {
        // Inventory.add shrinks the copy to the part that did not fit, so the difference is the
        // amount delivered. For example, 64 requested with room for 40 leaves 24 and delivers 40,
        // which still counts as SUCCESS; only a delivery of zero gives INVENTORY_FULL.
        ItemStack copy = original.copy();
        int requested = copy.getCount();
        player.getInventory().add(copy);
        int delivered = requested - copy.getCount();
        if (delivered <= 0) return RecoveryResult.INVENTORY_FULL;
        // This pushes the changed inventory slots to the client.
        player.inventoryMenu.broadcastChanges();
        ModTools.LOGGER.info(
            "[MODTOOLS] {} copied {}x {} from ClearLag snapshot {}",
            player.getGameProfile().name(), delivered,
            original.getHoverName().getString(), snapshotId
        );
        return RecoveryResult.SUCCESS;
    }

    /**
     * This method drops only the in-memory latest snapshot and does not touch the archive.
     */
    public static void clear() {
        STORE.clear();
    }
}
