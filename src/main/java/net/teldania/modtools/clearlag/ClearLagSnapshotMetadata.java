/*
 * Describes one persisted snapshot: its id, creation millis, item and stack counts, omitted
 * stacks, forced flag and size in bytes.
 */
package net.teldania.modtools.clearlag;

public record ClearLagSnapshotMetadata(
        String id,
        long createdAtMillis,
        int itemCount,
        int stackCount,
        int omittedStacks,
        boolean forced,
        long sizeBytes) {}
