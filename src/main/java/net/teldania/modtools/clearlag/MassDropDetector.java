/*
 * Once per call, walks every server level and looks for piles of dropped items. Items
 * ClearLagService already marks as tagged are passed back to trackTaggedItem. The rest are
 * clustered with ItemClusterer at a 12-block linking radius. Each cluster whose stack counts total
 * at least 300 gets every member tagged with a shared expiry time. Players within 100 blocks of
 * the cluster's mean position receive a chat notice, and staff receive a ClearLagSourceData
 * carrying the rounded centre and the item total.
 */
package net.teldania.modtools.clearlag;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.teldania.modtools.clearlag.network.ClearLagSourceData;

/**
 * Detects dense piles of dropped items, tags them for a limited time and
 * notifies nearby players and staff about their location.
 */
public final class MassDropDetector {
    /**
     * The linking distance passed to ItemClusterer: two items belong to one pile when a chain of
     * items each at most this far apart connects them.
     */
    static final double CLUSTER_RADIUS = 12.0D;
    /**
     * Compared against the summed stack counts of a cluster, not the number of entities.
     */
    private static final int THRESHOLD = 300;
    private static final double NOTIFY_RADIUS = 100.0D;
    /**
     * Measured in game ticks and added to the level's game time at the moment of tagging.
     */
    private static final long TAG_DURATION_TICKS = 2400L;

    public static void scan(MinecraftServer server) {
        for (ServerLevel level : server.getAllLevels()) {
            scanLevel(level);
        }
    }

    private static void scanLevel(ServerLevel level) {
        List<ItemEntity> candidates = new ArrayList<>();
        // Already-tagged items are kept out of clustering, so they are never counted toward
        // another pile while they stay tagged.
        for (ItemEntity item : ClearLagService.trackedDroppedItems(level)) {
            if (ClearLagService.isMassDropTagged(item)) {
                ClearLagService.trackTaggedItem(item);
            } else {
                candidates.add(item);
            }
        }
        if (candidates.isEmpty()) return;

        for (IntArrayList cluster : ItemClusterer.cluster(candidates, CLUSTER_RADIUS)) {
            // Adds the stack counts: three entities holding 64, 64 and 200 give 328, which passes
            // the threshold, while a total of 299 is skipped.
            int itemSum = 0;
            for (int i = 0; i < cluster.size(); i++) {
                itemSum += candidates.get(cluster.getInt(i)).getItem().getCount();
            }
            if (itemSum < THRESHOLD) continue;

            // Computed once per cluster, so every item in the pile shares the same expiry.
            long expiresAt = level.getGameTime() + TAG_DURATION_TICKS;
            double centerX = 0.0D;
            double centerY = 0.0D;
            double centerZ = 0.0D;
            for (int i = 0; i < cluster.size(); i++) {
                ItemEntity item = candidates.get(cluster.getInt(i));
                ClearLagService.tagMassDrop(item, expiresAt);
                centerX += item.getX();
                centerY += item.getY();
                centerZ += item.getZ();
            }
            // Every cluster holds at least its seed item, so the divisor is at least one. Items at
            // x = 0, 10 and 20 give a centre x of 10.
            centerX /= cluster.size();
            centerY /= cluster.size();
            centerZ /= cluster.size();
            notifyNearbyPlayers(level, centerX, centerY, centerZ);
            String dimension = level.dimension().identifier().toString();
            ClearLagSourceData source = new ClearLagSourceData(
                    dimension,
                    (int) Math.round(centerX),
                    (int) Math.round(centerY),
                    (int) Math.round(centerZ),
                    itemSum
            );
            ClearLagNotifier.notifyStaffOfSource(level.getServer(), source);
        }
    }

    /**
     * The message is built once and sent to every qualifying player in this level only.
     */
    private static void notifyNearbyPlayers(ServerLevel level, double x, double y, double z) {
        Component emphasis = Component.translatable("message.modtools.clearlag.large_amount")
                .withStyle(Style.EMPTY.withColor(ChatFormatting.RED).withBold(true));
        Component message = Component.translatable(
                "notification.modtools.clearlag.nearby_mass_drop",
                emphasis
        );
        for (ServerPlayer player : level.players()) {
            double dx = player.getX() - x;
            double dy = player.getY() - y;
            double dz = player.getZ() - z;
            // Compares squared distance with 100 * 100 = 10000, so a player exactly 100 blocks
            // away is still notified.
            if (dx * dx + dy * dy + dz * dz <= NOTIFY_RADIUS * NOTIFY_RADIUS) {
                ClearLagNotifier.notifyPlayer(player, message);
            }
        }
    }

    private MassDropDetector() {
    }
}
