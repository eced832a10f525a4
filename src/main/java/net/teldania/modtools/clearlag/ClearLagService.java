/*
 * Keeps per-level sets of live item entities, filled and emptied by entity join and leave events,
 * plus one set of items carrying a mass-drop expiry tag. sweep discards every tracked item in all
 * levels and passes copies of their stacks to the recovery service. removeExpiredMassDropItems
 * discards tagged items whose expiry game time has passed. findMassDropSources groups the tagged
 * items into clusters and keeps the result for one second, and any change to the tagged set marks
 * that result stale. Both sets are static and are emptied by clearTrackedItems.
 */
package net.teldania.modtools.clearlag;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.teldania.modtools.clearlag.network.ClearLagSourceData;

@EventBusSubscriber(modid = "modtools")
public final class ClearLagService {
    /**
     * Key in the entity's persistent data that holds the expiry game time; its presence alone
     * marks an item as tagged.
     */
    static final String TAG_MASS_DROP_EXPIRES = "modtools_mass_drop_expires";
    /**
     * Upper bound on the number of clusters findMassDropSources returns.
     */
    public static final int MAX_SOURCE_LIST_SIZE = 100;
    /**
     * One second, compared against System.nanoTime.
     */
    private static final long SOURCE_CACHE_TTL_NANOS = 1_000_000_000L;
    /**
     * Keyed by level identity, and a level's entry is dropped once its set becomes empty.
     */
    private static final Map<ServerLevel, Set<ItemEntity>> DROPPED_ITEMS = new IdentityHashMap<>();
    /**
     * Spans all levels and can hold removed entities until a prune or a removal pass drops them.
     */
    private static final Set<ItemEntity> TAGGED_ITEMS = new HashSet<>();
    private static List<ClearLagSourceData> cachedSources = List.of();
    private static long sourceCacheExpiresAt;
    /**
     * Starts dirty so the first lookup always builds the list.
     */
    private static boolean sourceCacheDirty = true;

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Only item entities in server levels are tracked, so client-side joins are ignored.
        if (event.getLevel() instanceof ServerLevel level && event.getEntity() instanceof ItemEntity item) {
            DROPPED_ITEMS.computeIfAbsent(level, ignored -> new HashSet<>()).add(item);
            // An item that already carries the tag when it joins is added to the tagged set as
            // well.
            trackTaggedItem(item);
        }
    }

    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        if (event.getLevel() instanceof ServerLevel level && event.getEntity() instanceof ItemEntity item) {
            removeTrackedItem(level, item);
        }
    }

    public static void trackTaggedItem(ItemEntity item) {
        // add returns false for an item already present, so the cache is only invalidated by a
        // real addition.
        if (isMassDropTagged(item) && TAGGED_ITEMS.add(item)) {
            invalidateSourceCache();
        }
    }

    public static void clearTrackedItems() {
        DROPPED_ITEMS.clear();
        TAGGED_ITEMS.clear();
        invalidateSourceCache();
    }

    /**
     * Returns the number of items, not entities: stacks of 64 and 3 give 67, and both stacks are
     * recorded. Each stack is copied before discard so the recovery record does not depend on the
     * removed entity.
     */
    public static int sweep(MinecraftServer server, boolean forced) {
        int removed = 0;
        List<ItemStack> removedStacks = new ArrayList<>();
        for (ServerLevel level : server.getAllLevels()) {
            // Iterates over a copy because removeTrackedItem shrinks the same set inside the loop.
            List<ItemEntity> candidates = new ArrayList<>(trackedDroppedItems(level));
            for (ItemEntity item : candidates) {
                ItemStack stack = item.getItem();
                removed += stack.getCount();
                removedStacks.add(stack.copy());
                item.discard();
                removeTrackedItem(level, item);
            }
        }
        // Runs even when nothing was removed, with an empty list and a count of 0.
        ClearLagRecoveryService.recordSweep(removedStacks, removed, forced);
        return removed;
    }

    public static int removeExpiredMassDropItems(MinecraftServer server) {
        int removed = 0;
        boolean changed = false;
        // An explicit iterator is used so entries can be dropped while walking the set.
        for (Iterator<ItemEntity> iterator = TAGGED_ITEMS.iterator(); iterator.hasNext();) {
            ItemEntity item = iterator.next();
            // Entities already removed elsewhere are pruned without being counted.
            if (item.isRemoved()) {
                iterator.remove();
                changed = true;
                continue;
            }
            // Expiry is compared with the game time of the item's own level, so each dimension
            // uses its own clock.
            if (massDropExpiresAt(item) <= item.level().getGameTime()) {
                removed += item.getItem().getCount();
                iterator.remove();
                changed = true;
                item.discard();
            }
        }
        if (changed) {
            invalidateSourceCache();
        }
        return removed;
    }

    /**
     * Sums stack counts across levels and, through trackedDroppedItems, prunes removed entries as
     * a side effect.
     */
    public static int countDroppedItems(MinecraftServer server) {
        int count = 0;
        for (ServerLevel level : server.getAllLevels()) {
            for (ItemEntity item : trackedDroppedItems(level)) {
                count += item.getItem().getCount();
            }
        }
        return count;
    }

    public static List<ClearLagSourceData> findMassDropSources(MinecraftServer server) {
        // Pruning comes first so a cached list cannot outlive removed entities once a removal has
        // been seen here.
        if (TAGGED_ITEMS.removeIf(Entity::isRemoved)) {
            invalidateSourceCache();
        }
        long now = System.nanoTime();
        // The one-second expiry also refreshes centers and counts that changed through movement or
        // merging without any change to the tagged set.
        if (!sourceCacheDirty && now < sourceCacheExpiresAt) {
            return cachedSources;
        }

        Map<Level, List<ItemEntity>> byLevel = new IdentityHashMap<>();
        for (ItemEntity item : TAGGED_ITEMS) {
            byLevel.computeIfAbsent(item.level(), ignored -> new ArrayList<>()).add(item);
        }

        List<ClearLagSourceData> sources = new ArrayList<>();
        for (var entry : byLevel.entrySet()) {
            List<ItemEntity> tagged = entry.getValue();
            String dimension = entry.getKey().dimension().identifier().toString();
            // Each cluster holds indices into this level's tagged list.
            for (IntArrayList cluster : ItemClusterer.cluster(tagged, MassDropDetector.CLUSTER_RADIUS)) {
                double centerX = 0.0;
                double centerY = 0.0;
                double centerZ = 0.0;
                int itemCount = 0;
                for (int i = 0; i < cluster.size(); i++) {
                    ItemEntity item = tagged.get(cluster.getInt(i));
                    centerX += item.getX();
                    centerY += item.getY();
                    centerZ += item.getZ();
                    itemCount += item.getItem().getCount();
                }
                int size = cluster.size();
                // Centers are rounded averages: items at x 10.0 and 11.0 give 10.5, which
                // Math.round turns into 11.
                sources.add(new ClearLagSourceData(dimension, (int) Math.round(centerX / size),
                        (int) Math.round(centerY / size), (int) Math.round(centerZ / size), itemCount));
            }
        }
        // Largest sources first, so the cap below keeps the 100 largest.
        sources.sort(Comparator.comparingInt(ClearLagSourceData::itemCount).reversed());
        // An immutable copy lets the same list go to every caller without being changed from
        // outside.
        cachedSources = sources.size() <= MAX_SOURCE_LIST_SIZE
                ? List.copyOf(sources)
                : List.copyOf(sources.subList(0, MAX_SOURCE_LIST_SIZE));
        sourceCacheExpiresAt = now + SOURCE_CACHE_TTL_NANOS;
        sourceCacheDirty = false;
        return cachedSources;
    }

    /**
     * Returns false when the dimension string does not parse or names no loaded level. Adding 0.5
     * to x and z centers the player on the block, and the empty flag set makes every coordinate
     * absolute.
     */
    public static boolean teleportTo(ServerPlayer player, String dimension, int x, int y, int z) {
        Identifier dimensionId = Identifier.tryParse(dimension);
        if (dimensionId == null) {
            return false;
        }
        ServerLevel level = player.level().getServer()
                .getLevel(ResourceKey.create(Registries.DIMENSION, dimensionId));
        if (level == null) {
            return false;
        }
        player.teleportTo(level, x + 0.5, y, z + 0.5, Set.of(), player.getYRot(), player.getXRot(), false);
        return true;
    }

    public static boolean isMassDropTagged(ItemEntity item) {
        return item.getPersistentData().contains(TAG_MASS_DROP_EXPIRES);
    }

    /**
     * Invalidates the cache even when the item was already tagged, since the expiry may have
     * changed.
     */
    public static void tagMassDrop(ItemEntity item, long expiresAtGameTime) {
        item.getPersistentData().putLong(TAG_MASS_DROP_EXPIRES, expiresAtGameTime);
        TAGGED_ITEMS.add(item);
        invalidateSourceCache();
    }

    public static long massDropExpiresAt(ItemEntity item) {
        // A missing tag reads as 0.
        return item.getPersistentData().getLongOr(TAG_MASS_DROP_EXPIRES, 0L);
    }

    /**
     * Returns the live set rather than a copy, so callers that remove items while iterating must
     * copy it first, as sweep does.
     */
    static Set<ItemEntity> trackedDroppedItems(ServerLevel level) {
        Set<ItemEntity> items = DROPPED_ITEMS.get(level);
        if (items == null) {
            return Set.of();
        }
        // Drop entities that were removed without a leave event reaching this tracker.
        items.removeIf(Entity::isRemoved);
        if (items.isEmpty()) {
            DROPPED_ITEMS.remove(level);
            return Set.of();
        }
        return items;
    }

    private static void removeTrackedItem(ServerLevel level, ItemEntity item) {
        Set<ItemEntity> items = DROPPED_ITEMS.get(level);
        if (items != null) {
            items.remove(item);
            if (items.isEmpty()) {
                DROPPED_ITEMS.remove(level);
            }
        }
        // The cache is only invalidated when the item was actually tagged.
        if (TAGGED_ITEMS.remove(item)) {
            invalidateSourceCache();
        }
    }

    private static void invalidateSourceCache() {
        sourceCacheDirty = true;
    }

    private ClearLagService() {}
}
