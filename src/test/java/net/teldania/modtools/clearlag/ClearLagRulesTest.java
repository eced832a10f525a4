/*
 * Checks three clear-lag rules against the real classes: ItemClusterer grouping points that lie
 * within a radius of each other, SnapshotArchiveStore giving snapshots from the same second
 * numbered ids, and the store pruning its oldest snapshots by count and by total bytes. The
 * archive tests start a TestHost only so the store can use the server's registry access. All their
 * snapshots go through the write helper at the end, so every one holds the same three stone and
 * has about the same size.
 */
package net.teldania.modtools.clearlag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.teldania.modtools.TestHost;

/** The rules the clear-lag jobs rest on: clustering, snapshot ids and archive retention. */
class ClearLagRulesTest {
    /**
     * A multiple of 1000 ms, so offsets from 0 to 999 stay in one second and an offset of 1000
     * starts the next one.
     */
    private static final long SECOND_START = 1_700_000_000_000L;

    /**
     * A fresh directory for each test, so each archive and host starts empty.
     */
    @TempDir
    Path runDir;

    @Test
    void clusteringJoinsChainsWithinTheRadiusOnly() {
        // Points 4 and 5 are 11.9 apart across x = 0, and their y of 64 keeps them away from the
        // first chain; point 6 is far from all the others.
        double[] x = {0, 12, 24, 36.01, -0.5, 11.4, 1000};
        double[] y = {0, 0, 0, 0, 64, 64, 0};
        double[] z = {0, 0, 0, 0, 0, 0, -1000};
        List<List<Integer>> clusters = new ArrayList<>();
        for (IntArrayList cluster : ItemClusterer.cluster(x, y, z, 12.0)) {
            // Members are sorted so that only membership is compared; the order of the clusters
            // themselves is taken as returned, which the assertion expects to follow each
            // cluster's lowest index.
            clusters.add(cluster.intStream().sorted().boxed().toList());
        }
        // A chain of points exactly one radius apart is one cluster; 12.01 away is not; points on both
        // sides of a cell edge at zero still join.
        assertEquals(List.of(List.of(0, 1, 2), List.of(3), List.of(4, 5), List.of(6)), clusters);
        // No points gives an empty list, not an error.
        assertEquals(List.of(), ItemClusterer.cluster(new double[0], new double[0], new double[0], 12.0));
    }

    @Test
    void snapshotIdsFromOneSecondGetNumberedSuffixes() throws Exception {
        try (TestHost host = TestHost.start(runDir)) {
            SnapshotArchiveStore store = new SnapshotArchiveStore(runDir.resolve("snapshots"), host.server.registryAccess());
            String base = ClearLagSnapshotId.fromTimestamp(SECOND_START);
            List<String> ids = new ArrayList<>();
            for (int i = 0; i < 10; i++) {
                // Writes 50 ms apart cover offsets 0 to 450, all in one second; a limit of 100
                // snapshots and Long.MAX_VALUE bytes keeps every one, so the ids can be checked.
                ids.add(write(store, SECOND_START + i * 50L, 100, Long.MAX_VALUE).id());
            }
            // The second id gets "-02" and there is no "-01"; the tenth gets "-10".
            assertEquals(List.of(base, base + "-02", base + "-03", base + "-04", base + "-05", base + "-06",
                    base + "-07", base + "-08", base + "-09", base + "-10"), ids);
            assertTrue(ids.stream().allMatch(ClearLagSnapshotId::isValid));
            // One second later the bare id of the new second is used, so the suffix count does not
            // carry over between seconds.
            assertEquals(ClearLagSnapshotId.fromTimestamp(SECOND_START + 1000),
                    write(store, SECOND_START + 1000, 100, Long.MAX_VALUE).id());
            // History is newest first: index 0 is the write at +1000 and index 1 is the last of
            // the ten.
            assertEquals(base + "-10", store.history().get(1).id());
            // Loading a suffixed id returns the stacks that were written, compared by their string
            // form.
            assertEquals(List.of(new ItemStack(Items.STONE, 3).toString()),
                    store.load(base + "-05").stacks().stream().map(ItemStack::toString).toList());
        }
    }

    @Test
    void archivePrunesTheOldestByCountAndBySizeButKeepsTheNewest() throws Exception {
        try (TestHost host = TestHost.start(runDir)) {
            Path directory = runDir.resolve("snapshots");
            SnapshotArchiveStore store = new SnapshotArchiveStore(directory, host.server.registryAccess());
            // With a limit of two snapshots, the third write drops the first one, and its
            // snapshot-<id>.nbt file is deleted as well.
            ClearLagSnapshotMetadata first = write(store, SECOND_START, 2, Long.MAX_VALUE);
            write(store, SECOND_START + 1000, 2, Long.MAX_VALUE);
            ClearLagSnapshotMetadata third = write(store, SECOND_START + 2000, 2, Long.MAX_VALUE);
            assertEquals(2, store.history().size());
            assertFalse(Files.exists(directory.resolve("snapshot-" + first.id() + ".nbt")));

            // Room for two snapshots of this size: the oldest of three goes.
            ClearLagSnapshotMetadata fourth = write(store, SECOND_START + 3000, 100, third.sizeBytes() * 2 + 20);
            // Second, third and fourth together exceed the byte limit, so the second, the oldest,
            // is removed, and history reads newest first.
            assertEquals(List.of(fourth.id(), third.id()), store.history().stream().map(ClearLagSnapshotMetadata::id).toList());
            // One byte is smaller than any snapshot, yet the test expects the newest to survive on
            // its own.
            ClearLagSnapshotMetadata fifth = write(store, SECOND_START + 4000, 100, 1);
            assertEquals(List.of(fifth.id()), store.history().stream().map(ClearLagSnapshotMetadata::id).toList());

            // A new store finds the same archive on disk.
            SnapshotArchiveStore reopened = new SnapshotArchiveStore(directory, host.server.registryAccess());
            // Whole metadata values are compared, so what is read back from disk must equal what
            // write returned.
            assertEquals(List.of(fifth), reopened.history());
        }
    }

    /**
     * Only the timestamp and the two limits vary; the other arguments are passed unchanged on
     * every call.
     */
    private static ClearLagSnapshotMetadata write(SnapshotArchiveStore store, long createdAt, int maxSnapshots, long maxBytes)
            throws Exception {
        return store.write(List.of(new ItemStack(Items.STONE, 3)), 3, 0, createdAt, false, maxSnapshots, maxBytes);
    }
}
