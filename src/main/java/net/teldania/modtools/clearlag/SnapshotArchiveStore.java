/*
 * Persists ClearLag snapshots of item stacks: each is written as a compressed NBT file named
 * snapshot-<id>.nbt, and an index.nbt file lists their metadata newest first. Both kinds of file
 * are written to a temporary name and then moved into place. The in-memory index is loaded lazily
 * by loadIndex, which checks the index file against the directory contents, rewrites it when they
 * disagree, and is then reused by write, history and load. write adds an entry, prunes the oldest
 * snapshots by count and total size, and saves the index. load serves a single snapshot and keeps
 * it cached for a limited time.
 */
package net.teldania.modtools.clearlag;

import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.item.ItemStack;
import net.teldania.modtools.ModTools;

/**
 * Stores ClearLag snapshots as compressed NBT files, one per snapshot, together
 * with an atomically replaced index. Old snapshots are pruned by count and total
 * size.
 */
final class SnapshotArchiveStore {
    /**
     * Both the index and each snapshot file must carry this value. An index that does not is
     * rebuilt, and a snapshot that does not fails to read.
     */
    private static final int FORMAT_VERSION = 2;
    private static final String INDEX_FILE = "index.nbt";
    private static final String SNAPSHOT_PREFIX = "snapshot-";
    private static final String SNAPSHOT_SUFFIX = ".nbt";
    /**
     * Caps the memory NbtAccounter allows for each compressed read, at 512 MiB.
     */
    private static final long MAX_NBT_ALLOCATION = 512L * 1024L * 1024L;
    /**
     * Keeps a loaded snapshot cached for 300 seconds, measured with System.nanoTime.
     */
    private static final long CACHE_TTL_NANOS = 300L * 1_000_000_000L;

    record LoadedSnapshot(ClearLagSnapshotMetadata metadata, List<ItemStack> stacks) {}

    /**
     * Sorts by creation time, newest first, breaking ties by ascending id. Because prune removes
     * from the end of the list, the oldest entries go first.
     */
    private static final Comparator<ClearLagSnapshotMetadata> NEWEST_FIRST =
            Comparator.comparingLong(ClearLagSnapshotMetadata::createdAtMillis)
                    .reversed()
                    .thenComparing(ClearLagSnapshotMetadata::id);

    private final Path directory;
    private final HolderLookup.Provider registries;
    /**
     * Stays null until loadIndex first runs. After that it holds an immutable list in NEWEST_FIRST
     * order, replaced after each write.
     */
    private List<ClearLagSnapshotMetadata> index;
    /**
     * Caches only one snapshot at a time. prune clears it when its file is deleted.
     */
    private LoadedSnapshot cachedSnapshot;
    private long cacheExpiresAtNanos;

    SnapshotArchiveStore(Path directory, HolderLookup.Provider registries) {
        this.directory = directory;
        this.registries = registries;
    }

    /**
     * stackCount in the returned metadata counts only the non-empty stacks actually serialized.
     * maxSnapshots and maxBytes are raised to at least 1 before pruning.
     */
    ClearLagSnapshotMetadata write(List<ItemStack> stacks, int itemCount, int omittedStacks,
            long createdAtMillis, boolean forced, int maxSnapshots, long maxBytes) throws IOException {
        Files.createDirectories(directory);
        String id = nextId(createdAtMillis);
        Path target = snapshotPath(id);
        // The leading dot and the .tmp- suffix keep the temporary file from matching the
        // snapshot-*.nbt pattern scanned by loadIndex.
        Path temporary = directory.resolve("." + target.getFileName() + ".tmp-" + UUID.randomUUID());

        CompoundTag root = new CompoundTag();
        root.putInt("format", FORMAT_VERSION);
        root.putString("id", id);
        root.putLong("created_at", createdAtMillis);
        root.putInt("item_count", itemCount);
        root.putInt("omitted_stacks", omittedStacks);
        root.putBoolean("forced", forced);
        ListTag serializedStacks = new ListTag();
        for (ItemStack stack : stacks) {
            if (!stack.isEmpty()) {
                // getOrThrow turns an encoding failure into an exception, which is raised before
                // any file is written.
                serializedStacks.add(ItemStack.CODEC.encodeStart(
                        RegistryOps.create(NbtOps.INSTANCE, registries), stack).getOrThrow());
            }
        }
        root.put("stacks", serializedStacks);

        // If writing or moving fails, the temporary file is deleted and the exception propagates.
        // The index is then left untouched.
        boolean moved = false;
        try {
            NbtIo.writeCompressed(root, temporary);
            moveAtomically(temporary, target);
            moved = true;
        } finally {
            if (!moved) {
                Files.deleteIfExists(temporary);
            }
        }

        ClearLagSnapshotMetadata metadata = new ClearLagSnapshotMetadata(
                id, createdAtMillis, itemCount, serializedStacks.size(), omittedStacks, forced,
                Files.size(target));
        List<ClearLagSnapshotMetadata> updated = new ArrayList<>(loadIndex());
        // If this is the first call to loadIndex, its directory scan may already have picked up
        // the file just written. Removing any entry with this id first prevents a duplicate.
        updated.removeIf(existing -> existing.id().equals(id));
        updated.add(metadata);
        updated.sort(NEWEST_FIRST);
        prune(updated, Math.max(1, maxSnapshots), Math.max(1L, maxBytes));
        // The index file is written before the field is replaced, so if writeIndex throws, the
        // in-memory index keeps its previous contents.
        writeIndex(updated);
        index = List.copyOf(updated);
        return metadata;
    }

    List<ClearLagSnapshotMetadata> history() throws IOException {
        return List.copyOf(loadIndex());
    }

    /**
     * A cache hit needs the same id and an unexpired entry. Otherwise the snapshot is checked
     * against the index, read from disk and decoded, and the cache is refreshed.
     */
    LoadedSnapshot load(String id) throws IOException {
        if (cachedSnapshot != null && cachedSnapshot.metadata().id().equals(id)
                && System.nanoTime() < cacheExpiresAtNanos) {
            return cachedSnapshot;
        }

        // Only snapshots listed in the index can be loaded.
        ClearLagSnapshotMetadata expected = loadIndex().stream()
                .filter(metadata -> metadata.id().equals(id))
                .findFirst()
                .orElseThrow(() -> new IOException("Unknown ClearLag snapshot " + id));
        CompoundTag root = readSnapshot(snapshotPath(id));
        // Rejects a file whose stored id differs from the indexed id it was opened under.
        ClearLagSnapshotMetadata actual = metadataFrom(root, Files.size(snapshotPath(id)));
        if (!expected.id().equals(actual.id())) {
            throw new IOException("ClearLag snapshot ID mismatch for " + id);
        }

        ListTag serialized = root.getListOrEmpty("stacks");
        List<ItemStack> stacks = new ArrayList<>(serialized.size());
        for (Tag tag : serialized) {
            // Stacks that fail to decode are logged and skipped, and partial results are kept. The
            // returned list can therefore be shorter than the stored stack count.
            ItemStack.CODEC.parse(RegistryOps.create(NbtOps.INSTANCE, registries), tag)
                    .resultOrPartial(message -> ModTools.LOGGER.error(
                            "[MODTOOLS] Could not decode an item stack from snapshot {}: {}", id, message))
                    .ifPresent(stack -> {
                        if (!stack.isEmpty()) {
                            stacks.add(stack);
                        }
                    });
        }
        // Caches metadata read from the file itself, not from the index entry, and restarts the
        // expiry time.
        cachedSnapshot = new LoadedSnapshot(actual, List.copyOf(stacks));
        cacheExpiresAtNanos = System.nanoTime() + CACHE_TTL_NANOS;
        return cachedSnapshot;
    }

    /**
     * The index is rewritten when its file is missing, unreadable or in the wrong format, when it
     * lists snapshots whose files are gone, or when the directory holds readable snapshots it does
     * not list.
     */
    private List<ClearLagSnapshotMetadata> loadIndex() throws IOException {
        if (index != null) {
            return index;
        }
        Files.createDirectories(directory);
        Map<String, ClearLagSnapshotMetadata> metadata = new HashMap<>();
        boolean rewriteIndex = !Files.isRegularFile(directory.resolve(INDEX_FILE));
        Path indexPath = directory.resolve(INDEX_FILE);
        if (Files.isRegularFile(indexPath)) {
            try {
                CompoundTag root = NbtIo.readCompressed(indexPath, NbtAccounter.create(MAX_NBT_ALLOCATION));
                // A format mismatch is thrown into the catch below and handled like a corrupt
                // file. Entries already read before a failure stay in the map.
                if (root.getIntOr("format", -1) != FORMAT_VERSION) {
                    throw new IOException("Unsupported ClearLag snapshot index format");
                }
                ListTag entries = root.getListOrEmpty("snapshots");
                for (int i = 0; i < entries.size(); i++) {
                    ClearLagSnapshotMetadata entry = metadataFrom(entries.getCompoundOrEmpty(i));
                    if (Files.isRegularFile(snapshotPath(entry.id()))) {
                        metadata.put(entry.id(), entry);
                    } else {
                        rewriteIndex = true;
                    }
                }
            } catch (RuntimeException | IOException e) {
                rewriteIndex = true;
                ModTools.LOGGER.error("[MODTOOLS] Could not read ClearLag snapshot index {}; rebuilding it", indexPath, e);
            }
        }

        // Holds the ids taken from the index, so the scan below opens only files the index did not
        // list.
        Set<String> indexedIds = new HashSet<>(metadata.keySet());
        try (DirectoryStream<Path> files = Files.newDirectoryStream(directory, SNAPSHOT_PREFIX + "*" + SNAPSHOT_SUFFIX)) {
            for (Path file : files) {
                String id = idFromFileName(file.getFileName().toString());
                if (id == null || indexedIds.contains(id)) {
                    continue;
                }
                try {
                    ClearLagSnapshotMetadata entry = metadataFrom(readSnapshot(file), Files.size(file));
                    // A file is accepted only when the id inside it matches the id in its file
                    // name.
                    if (id.equals(entry.id())) {
                        // Add snapshot files that are missing from the index.
                        metadata.put(id, entry);
                        rewriteIndex = true;
                    }
                } catch (RuntimeException | IOException e) {
                    ModTools.LOGGER.error("[MODTOOLS] Ignoring unreadable ClearLag snapshot {}", file, e);
                }
            }
        }

        List<ClearLagSnapshotMetadata> loaded = new ArrayList<>(metadata.values());
        loaded.sort(NEWEST_FIRST);
        // The field is set before the rewrite, so a failing writeIndex still leaves the loaded
        // list cached while the exception reaches the caller.
        index = List.copyOf(loaded);
        if (rewriteIndex) {
            writeIndex(loaded);
        }
        return index;
    }

    /**
     * Expects entries newest first and removes from the end, always keeping at least one. For
     * example, with a limit of 60 bytes and sizes 40, 30, 20, 10, it drops 10, 20 and 30 in turn
     * and stops at one entry of 40 bytes.
     */
    private void prune(List<ClearLagSnapshotMetadata> entries, int maxSnapshots, long maxBytes) {
        long totalBytes = entries.stream().mapToLong(ClearLagSnapshotMetadata::sizeBytes).sum();
        while (entries.size() > 1 && (entries.size() > maxSnapshots || totalBytes > maxBytes)) {
            ClearLagSnapshotMetadata removed = entries.get(entries.size() - 1);
            try {
                Files.deleteIfExists(snapshotPath(removed.id()));
                entries.remove(entries.size() - 1);
                totalBytes -= removed.sizeBytes();
                if (cachedSnapshot != null && cachedSnapshot.metadata().id().equals(removed.id())) {
                    cachedSnapshot = null;
                    cacheExpiresAtNanos = 0L;
                }
                ModTools.LOGGER.info("[MODTOOLS] Pruned ClearLag snapshot {} due to archive retention", removed.id());
            } catch (IOException e) {
                ModTools.LOGGER.error("[MODTOOLS] Could not prune ClearLag snapshot {}", removed.id(), e);
                break;
            }
        }
        // This can still be true after the loop if only the newest entry remains, or if pruning
        // stopped on an error.
        if (totalBytes > maxBytes) {
            ModTools.LOGGER.warn("[MODTOOLS] The latest ClearLag snapshot alone exceeds the configured archive size limit");
        }
    }

    private void writeIndex(List<ClearLagSnapshotMetadata> entries) throws IOException {
        CompoundTag root = new CompoundTag();
        root.putInt("format", FORMAT_VERSION);
        ListTag serialized = new ListTag();
        for (ClearLagSnapshotMetadata metadata : entries) {
            serialized.add(metadataToTag(metadata));
        }
        root.put("snapshots", serialized);
        Path target = directory.resolve(INDEX_FILE);
        // Writing to a temporary file and then moving it means readers see either the old index or
        // the complete new one.
        Path temporary = directory.resolve("." + INDEX_FILE + ".tmp-" + UUID.randomUUID());
        boolean moved = false;
        try {
            NbtIo.writeCompressed(root, temporary);
            moveAtomically(temporary, target);
            moved = true;
        } finally {
            if (!moved) {
                Files.deleteIfExists(temporary);
            }
        }
    }

    /**
     * Fails unless the file carries the current format and an id that ClearLagSnapshotId accepts.
     */
    private CompoundTag readSnapshot(Path file) throws IOException {
        CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.create(MAX_NBT_ALLOCATION));
        if (root.getIntOr("format", -1) != FORMAT_VERSION
                || !ClearLagSnapshotId.isValid(root.getStringOr("id", ""))) {
            throw new IOException("Unsupported ClearLag snapshot format in " + file);
        }
        return root;
    }

    private static CompoundTag metadataToTag(ClearLagSnapshotMetadata metadata) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", metadata.id());
        tag.putLong("created_at", metadata.createdAtMillis());
        tag.putInt("item_count", metadata.itemCount());
        tag.putInt("stack_count", metadata.stackCount());
        tag.putInt("omitted_stacks", metadata.omittedStacks());
        tag.putBoolean("forced", metadata.forced());
        tag.putLong("size_bytes", metadata.sizeBytes());
        return tag;
    }

    /**
     * Builds metadata from an index entry, trusting its stored stack_count and size_bytes. Missing
     * numeric fields default to 0.
     */
    private static ClearLagSnapshotMetadata metadataFrom(CompoundTag tag) throws IOException {
        String id = tag.getStringOr("id", "");
        if (!ClearLagSnapshotId.isValid(id)) {
            throw new IOException("Snapshot metadata has no ID");
        }
        return new ClearLagSnapshotMetadata(
                id,
                tag.getLongOr("created_at", 0L),
                tag.getIntOr("item_count", 0),
                tag.getIntOr("stack_count", 0),
                tag.getIntOr("omitted_stacks", 0),
                tag.getBooleanOr("forced", false),
                tag.getLongOr("size_bytes", 0L)
        );
    }

    /**
     * Builds metadata from a snapshot file. The stack count is the length of its stacks list, and
     * the size is supplied by the caller from the file system.
     */
    private static ClearLagSnapshotMetadata metadataFrom(CompoundTag root, long sizeBytes) throws IOException {
        String id = root.getStringOr("id", "");
        if (!ClearLagSnapshotId.isValid(id)) {
            throw new IOException("Snapshot has no ID");
        }
        return new ClearLagSnapshotMetadata(
                id,
                root.getLongOr("created_at", 0L),
                root.getIntOr("item_count", 0),
                root.getListOrEmpty("stacks").size(),
                root.getIntOr("omitted_stacks", 0),
                root.getBooleanOr("forced", false),
                sizeBytes
        );
    }

    /**
     * Throws IllegalArgumentException for any id that ClearLagSnapshotId rejects, before the id is
     * used to build a path.
     */
    private Path snapshotPath(String id) {
        if (!ClearLagSnapshotId.isValid(id)) {
            throw new IllegalArgumentException("Invalid ClearLag snapshot ID");
        }
        return directory.resolve(SNAPSHOT_PREFIX + id + SNAPSHOT_SUFFIX);
    }

    /**
     * Returns X for a file named snapshot-X.nbt when ClearLagSnapshotId accepts X, and null
     * otherwise.
     */
    private static String idFromFileName(String fileName) {
        if (!fileName.startsWith(SNAPSHOT_PREFIX) || !fileName.endsWith(SNAPSHOT_SUFFIX)) {
            return null;
        }
        String value = fileName.substring(SNAPSHOT_PREFIX.length(), fileName.length() - SNAPSHOT_SUFFIX.length());
        return ClearLagSnapshotId.isValid(value) ? value : null;
    }

    private String nextId(long createdAtMillis) {
        String base = ClearLagSnapshotId.fromTimestamp(createdAtMillis);
        String candidate = base;
        // Adds suffixes until the name is unused: if base B is taken it tries B-02, B-03 and so on
        // up to B-09, then B-10, with numbers below 10 zero-padded.
        for (int suffix = 2; Files.exists(snapshotPath(candidate)); suffix++) {
            String suffixText = suffix < 10 ? "0" + suffix : Integer.toString(suffix);
            candidate = base + "-" + suffixText;
        }
        return candidate;
    }

    private static void moveAtomically(Path source, Path target) throws IOException {
        try {
            // If the file system cannot move atomically, it falls back to a plain move that still
            // replaces the target.
            Files.move(source, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } catch (AtomicMoveNotSupportedException e) {
            Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
