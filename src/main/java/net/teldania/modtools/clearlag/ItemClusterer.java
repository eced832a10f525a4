/*
 * Splits a set of 3D points (or item entities, by position) into groups joined by chains of points
 * at most radius apart, so each group is a connected component of the within-radius relation.
 * Points are first bucketed into cubic cells of edge radius. Each cell keeps an intrusive doubly
 * linked list in the next and previous arrays, with the list head held in a hash map. A
 * breadth-first search then draws neighbours from the 27 surrounding cells and unlinks each point
 * as it joins a group, so every index ends up in exactly one group.
 */
package net.teldania.modtools.clearlag;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.world.entity.item.ItemEntity;

/**
 * Groups points into clusters in which every point is within {@code radius} of
 * at least one other point of the same cluster, using a uniform grid of cells
 * with edge length {@code radius}.
 */
final class ItemClusterer {
    /** Clusters the entities by position; the index lists point into entities. */
    static List<IntArrayList> cluster(List<ItemEntity> entities, double radius) {
        // Positions are copied into parallel arrays, so the same index identifies an entity, its
        // coordinates and its entry in the returned clusters.
        double[] x = new double[entities.size()];
        double[] y = new double[entities.size()];
        double[] z = new double[entities.size()];
        for (int i = 0; i < entities.size(); i++) {
            ItemEntity entity = entities.get(i);
            x[i] = entity.getX();
            y[i] = entity.getY();
            z[i] = entity.getZ();
        }
        return cluster(x, y, z, radius);
    }

    /**
     * Returns one list per cluster, in order of each cluster's lowest index. Empty input gives an
     * empty list, and an isolated point gives a one-element cluster.
     */
    static List<IntArrayList> cluster(double[] x, double[] y, double[] z, double radius) {
        validateInput(x, y, z, radius);
        int size = x.length;
        boolean[] visited = new boolean[size];
        int[] cellX = new int[size];
        int[] cellY = new int[size];
        int[] cellZ = new int[size];
        // A value of -1 ends a cell list. The queue needs only size slots because each index is
        // enqueued at most once.
        int[] next = new int[size];
        int[] previous = new int[size];
        int[] queue = new int[size];
        Arrays.fill(next, -1);
        Arrays.fill(previous, -1);
        // Maps a cell key to the head index of that cell's list. The default of -1 makes an empty
        // cell read as an empty list.
        Long2IntOpenHashMap grid = new Long2IntOpenHashMap(Math.max(16, size));
        grid.defaultReturnValue(-1);

        for (int i = 0; i < size; i++) {
            // With radius 12, x = 25 falls in cell 2 and x = -0.5 falls in cell -1.
            cellX[i] = cellCoordinate(x[i], radius);
            cellY[i] = cellCoordinate(y[i], radius);
            cellZ[i] = cellCoordinate(z[i], radius);
            long key = cellKey(cellX[i], cellY[i], cellZ[i]);
            // put returns the previous head, so the new point becomes the head and the old head is
            // linked behind it.
            int oldHead = grid.put(key, i);
            next[i] = oldHead;
            if (oldHead >= 0) previous[oldHead] = i;
        }

        List<IntArrayList> clusters = new ArrayList<>(size);
        // Comparing squared distances avoids a square root. A pair exactly radius apart still
        // counts as linked.
        double radiusSquared = radius * radius;
        for (int i = 0; i < size; i++) {
            if (visited[i]) continue;
            IntArrayList cluster = new IntArrayList();
            int queueHead = 0;
            int queueTail = 0;
            queue[queueTail++] = i;
            visited[i] = true;
            // The seed is unlinked before any scan, so it is never found again as its own
            // neighbour.
            removeFromGrid(grid, next, previous, cellKey(cellX[i], cellY[i], cellZ[i]), i);

            while (queueHead < queueTail) {
                int index = queue[queueHead++];
                cluster.add(index);
                // Because a cell's edge equals the radius, any point within radius lies at most
                // one cell away on each axis, so these 27 cells hold every candidate. The distance
                // test makes the final decision.
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dy = -1; dy <= 1; dy++) {
                        for (int dz = -1; dz <= 1; dz++) {
                            long neighborKey = cellKey(cellX[index] + dx, cellY[index] + dy, cellZ[index] + dz);
                            int neighbor = grid.get(neighborKey);
                            while (neighbor >= 0) {
                                // The successor is read first because removeFromGrid resets
                                // next[neighbor] to -1, which would end this walk early.
                                int nextNeighbor = next[neighbor];
                                if (distanceSquared(x, y, z, index, neighbor) <= radiusSquared) {
                                    // Marking and unlinking at enqueue time stops a point from
                                    // being queued a second time by another member of the cluster.
                                    visited[neighbor] = true;
                                    queue[queueTail++] = neighbor;
                                    removeFromGrid(grid, next, previous, neighborKey, neighbor);
                                }
                                neighbor = nextNeighbor;
                            }
                        }
                    }
                }
            }
            clusters.add(cluster);
        }
        return clusters;
    }

    /**
     * Rejects null or mismatched coordinate arrays, and any radius that is zero, negative, NaN or
     * infinite.
     */
    private static void validateInput(double[] x, double[] y, double[] z, double radius) {
        if (x == null || y == null || z == null || x.length != y.length || x.length != z.length) {
            throw new IllegalArgumentException("Cluster coordinates are invalid.");
        }
        if (!Double.isFinite(radius) || radius <= 0.0D) {
            throw new IllegalArgumentException("Cluster radius must be positive and finite.");
        }
    }

    private static double distanceSquared(double[] x, double[] y, double[] z, int first, int second) {
        double dx = x[first] - x[second];
        double dy = y[first] - y[second];
        double dz = z[first] - z[second];
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Unlinks index from its cell list. A middle or tail node is spliced out through its
     * predecessor. A head node promotes its successor in the map, and the cell's key is removed
     * once its list is empty.
     */
    private static void removeFromGrid(Long2IntOpenHashMap grid, int[] next, int[] previous, long key, int index) {
        int nextIndex = next[index];
        int previousIndex = previous[index];
        if (previousIndex >= 0) {
            next[previousIndex] = nextIndex;
        } else if (nextIndex >= 0) {
            grid.put(key, nextIndex);
        } else {
            grid.remove(key);
        }
        if (nextIndex >= 0) {
            previous[nextIndex] = previousIndex;
        }
        next[index] = -1;
        previous[index] = -1;
    }

    private static int cellCoordinate(double coordinate, double cellSize) {
        // Uses floor rather than truncation, so negative values fall into the lower cell: with a
        // cell size of 12, -0.5 gives -1 while 11.9 gives 0.
        return (int) Math.floor(coordinate / cellSize);
    }

    private static long cellKey(int x, int y, int z) {
        // Packs x into bits 38 to 63, z into bits 12 to 37 and y into bits 0 to 11. For example,
        // cell (1, 2, 3) becomes (1 << 38) | (3 << 12) | 2.
        return ((long) (x & 0x3FF_FFFF) << 38)
                | ((long) (z & 0x3FF_FFFF) << 12)
                | (y & 0x0FFF);
    }

    private ItemClusterer() {}
}
