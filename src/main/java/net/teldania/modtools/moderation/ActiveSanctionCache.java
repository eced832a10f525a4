/*
 * Holds a volatile, immutable snapshot of the currently effective sanctions, indexed by player
 * UUID, by normalized player name and by sanction type. Readers use the snapshot without locking.
 * Writers (initialize, add, remove, clear) take UPDATE_LOCK and replace the whole snapshot. Each
 * snapshot records its earliest non-zero expiry. The first read after that moment rebuilds the
 * snapshot, so expired sanctions drop out lazily with no timer. The ready flag becomes true only
 * through initialize, and clear resets it to false.
 */
package net.teldania.modtools.moderation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps immutable indexes of effective sanctions in memory.
 *
 * <p>Reads use either UUID or a normalized current player name.</p>
 */
public final class ActiveSanctionCache {

    /**
     * Serializes every rebuild so that each writer starts from the latest snapshot. Readers take
     * it only when they must rebuild an expired snapshot.
     */
    private static final Object UPDATE_LOCK = new Object();
    /**
     * Always replaced as a whole, never mutated, so a reader sees either the old indexes or the
     * new ones and never a half-built mix.
     */
    private static volatile Snapshot snapshot = Snapshot.empty();

    public static void initialize(List<Sanction> activeSanctions) {
        synchronized (UPDATE_LOCK) {
            // Only this path sets ready to true. Sanctions in the list that are not effective now
            // are dropped inside buildSnapshot.
            snapshot = buildSnapshot(activeSanctions, true, System.currentTimeMillis());
        }
    }

    public static boolean isReady() {
        return snapshot.ready();
    }

    public static List<Sanction> forPlayer(UUID playerUuid) {
        // A null UUID returns an empty list instead of being used as a lookup key in the immutable
        // map.
        if (playerUuid == null) {
            return List.of();
        }

        return currentSnapshot().byPlayer().getOrDefault(playerUuid, List.of());
    }

    /**
     * Looks up the sanctions currently associated with a username.
     *
     * <p>The name is normalized before lookup.</p>
     */
    public static List<Sanction> forPlayerName(String playerName) {
        String normalizedName = normalizeName(playerName);
        if (normalizedName == null) {
            return List.of();
        }

        return currentSnapshot().byName().getOrDefault(normalizedName, List.of());
    }

    public static void add(Sanction sanction) {
        synchronized (UPDATE_LOCK) {
            long now = System.currentTimeMillis();
            // Starts from the effective sanctions still in the current snapshot, so expired ones
            // are discarded even without a prior read. The ready flag is carried over, so adding
            // before initialize leaves the cache not ready.
            List<Sanction> next = allSanctions(snapshot, now);
            if (sanction.isEffectiveAt(now)) {
                next.add(sanction);
            }
            snapshot = buildSnapshot(next, snapshot.ready(), now);
        }
    }

    public static void remove(Sanction sanction) {
        synchronized (UPDATE_LOCK) {
            long now = System.currentTimeMillis();
            List<Sanction> next = allSanctions(snapshot, now);
            // Matches by id, so a different Sanction instance with the same id removes the cached
            // entry.
            next.removeIf(candidate -> candidate.id() == sanction.id());
            snapshot = buildSnapshot(next, snapshot.ready(), now);
        }
    }

    /**
     * Returns all visible associated names for matching active sanction types.
     *
     * <p>Names are normalized only for de-duplication and sorted
     * case-insensitively. They may include multiple names for one player.</p>
     */
    public static List<String> playerNamesWithActiveTypes(SanctionType... types) {
        Snapshot current = currentSnapshot();
        Map<String, String> names = new LinkedHashMap<>();
        for (SanctionType type : types) {
            for (String name : current.namesByType().getOrDefault(type, List.of())) {
                // Names stored per type are never blank, so the key is never null. The first
                // spelling seen wins, in argument order of types. Example: BAN has "Alex" and MUTE
                // has "alex" and "Bob", giving [Alex, Bob].
                names.putIfAbsent(normalizeName(name), name);
            }
        }
        return names.values().stream()
            .sorted(String.CASE_INSENSITIVE_ORDER)
            .toList();
    }

    public static void clear() {
        synchronized (UPDATE_LOCK) {
            // Resets ready to false, so BanEnforcer refuses logins and MuteEnforcer blocks chat
            // until initialize runs again.
            snapshot = Snapshot.empty();
        }
    }

    private static Snapshot currentSnapshot() {
        Snapshot current = snapshot;
        long now = System.currentTimeMillis();
        // A nextExpiry of 0 means no indexed sanction expires, so no rebuild is ever triggered.
        if (current.nextExpiry() == 0L || current.nextExpiry() > now) {
            return current;
        }

        // Re-reads under the lock because another thread may already have rebuilt. Example:
        // nextExpiry 1000 and now 1500 cause one rebuild, and the new nextExpiry is the next
        // earliest expiry, or 0.
        synchronized (UPDATE_LOCK) {
            current = snapshot;
            if (current.nextExpiry() != 0L && current.nextExpiry() <= now) {
                snapshot = buildSnapshot(allSanctions(current, now), current.ready(), now);
            }
            return snapshot;
        }
    }

    private static List<Sanction> allSanctions(Snapshot source, long now) {
        // byPlayer holds every indexed sanction exactly once, so flattening it yields the full set
        // without duplicates from byName.
        return source.byPlayer().values().stream()
            .flatMap(Collection::stream)
            .filter(sanction -> sanction.isEffectiveAt(now))
            .collect(ArrayList::new, ArrayList::add, ArrayList::addAll);
    }

    private static Snapshot buildSnapshot(List<Sanction> sanctions, boolean ready, long now) {
        Map<UUID, List<Sanction>> byPlayer = new HashMap<>();
        Map<String, List<Sanction>> byName = new HashMap<>();
        Map<SanctionType, Map<String, String>> namesByType = new EnumMap<>(SanctionType.class);
        long nextExpiry = 0L;

        for (Sanction sanction : sanctions) {
            // Filtering again here lets initialize accept lists that still contain expired
            // entries.
            if (!sanction.isEffectiveAt(now)) {
                continue;
            }
            byPlayer.computeIfAbsent(sanction.playerUuid(), ignored -> new ArrayList<>())
                .add(sanction);

            String normalizedName = normalizeName(sanction.playerName());
            // A sanction with a null or blank name is still indexed by UUID but is left out of the
            // name and type indexes.
            if (normalizedName != null) {
                byName.computeIfAbsent(normalizedName, ignored -> new ArrayList<>())
                    .add(sanction);
                namesByType.computeIfAbsent(sanction.type(), ignored -> new LinkedHashMap<>())
                    .putIfAbsent(normalizedName, sanction.playerName());
            }

            // Tracks the smallest non-zero expiry. Example: expiries 0, 5000 and 3000 give 3000,
            // and 0 (permanent) never counts.
            if (sanction.expiresAt() != 0L && (nextExpiry == 0L || sanction.expiresAt() < nextExpiry)) {
                nextExpiry = sanction.expiresAt();
            }
        }

        // The lists and maps are copied into immutable form, so callers of forPlayer and similar
        // methods cannot alter the shared snapshot.
        Map<UUID, List<Sanction>> immutableByPlayer = copyLists(byPlayer);
        Map<String, List<Sanction>> immutableByName = copyLists(byName);
        Map<SanctionType, List<String>> immutableNamesByType = new EnumMap<>(SanctionType.class);
        namesByType.forEach((type, names) -> immutableNamesByType.put(type, List.copyOf(names.values())));
        return new Snapshot(
            Map.copyOf(immutableByPlayer),
            Map.copyOf(immutableByName),
            Map.copyOf(immutableNamesByType),
            ready,
            nextExpiry
        );
    }

    private static <K> Map<K, List<Sanction>> copyLists(Map<K, List<Sanction>> source) {
        Map<K, List<Sanction>> result = new HashMap<>();
        source.forEach((key, sanctions) -> result.put(key, List.copyOf(sanctions)));
        return result;
    }

    private static String normalizeName(String playerName) {
        if (playerName == null) {
            return null;
        }
        // Example: "  Steve " becomes "steve". A name that strips to nothing returns null and is
        // treated as absent.
        String normalized = playerName.strip().toLowerCase(Locale.ROOT);
        return normalized.isEmpty() ? null : normalized;
    }

    private record Snapshot(
        Map<UUID, List<Sanction>> byPlayer,
        Map<String, List<Sanction>> byName,
        Map<SanctionType, List<String>> namesByType,
        boolean ready,
        long nextExpiry
    ) {

        private static Snapshot empty() {
            // Not ready, and nextExpiry 0, so reads never attempt a rebuild of the empty snapshot.
            return new Snapshot(Map.of(), Map.of(), Map.of(), false, 0L);
        }
    }

    private ActiveSanctionCache() {
    }
}
