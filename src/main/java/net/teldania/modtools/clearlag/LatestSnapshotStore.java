/*
 * Keeps the latest recovery snapshot in memory, stamped with a generation number. replace stores a
 * new snapshot under the next generation, and view exposes its values as indexed slots. get
 * returns a slot only when the caller's generation matches, so an index taken from an older view
 * yields empty. All methods are synchronized on the instance, and generation 0 means no snapshot.
 */
package net.teldania.modtools.clearlag;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Owns one generation-scoped recovery snapshot and validates every handoff.
 *
 * @param <T> opaque slot value
 */
final class LatestSnapshotStore<T> {
    record Slot<T>(int index, T value) {}

    record View<T>(
            long generation,
            long createdAtMillis,
            int itemCount,
            int omittedStacks,
            boolean forced,
            List<Slot<T>> slots) {
        /**
         * Generation 0 marks the empty view, which real snapshots never use because numbering
         * starts at 1.
         */
        static <T> View<T> empty() {
            return new View<>(0L, 0L, 0, 0, false, List.of());
        }
    }

    /**
     * clear does not reset this counter, so a generation number is never reused after a clear.
     */
    private long nextGeneration = 1L;
    private long generation;
    private long createdAtMillis;
    private int itemCount;
    private int omittedStacks;
    private boolean forced;
    private List<T> slots = List.of();

    synchronized View<T> replace(List<T> values, int newItemCount, int newOmittedStacks, long newCreatedAtMillis,
            boolean newForced) {
        this.generation = this.nextGeneration++;
        this.createdAtMillis = newCreatedAtMillis;
        this.itemCount = newItemCount;
        this.omittedStacks = newOmittedStacks;
        this.forced = newForced;
        // Copying into an ArrayList first detaches the stored list from the caller's list.
        this.slots = List.copyOf(new ArrayList<>(values));
        return view();
    }

    synchronized View<T> view() {
        if (this.generation == 0L) {
            return View.empty();
        }
        List<Slot<T>> values = new ArrayList<>(this.slots.size());
        for (int index = 0; index < this.slots.size(); index++) {
            values.add(new Slot<>(index, this.slots.get(index)));
        }
        return new View<>(this.generation, this.createdAtMillis, this.itemCount, this.omittedStacks, this.forced,
                List.copyOf(values));
    }

    synchronized Optional<T> get(long expectedGeneration, int slotIndex) {
        // An out-of-range index and a stale generation give the same empty result.
        if (this.generation != expectedGeneration || slotIndex < 0 || slotIndex >= this.slots.size()) {
            return Optional.empty();
        }
        return Optional.of(this.slots.get(slotIndex));
    }

    synchronized void clear() {
        this.generation = 0L;
        this.createdAtMillis = 0L;
        this.itemCount = 0;
        this.omittedStacks = 0;
        this.forced = false;
        this.slots = List.of();
    }
}
