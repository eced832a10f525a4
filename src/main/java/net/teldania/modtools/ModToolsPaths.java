package net.teldania.modtools;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Centralises filesystem locations used by persistent mod data.
 */
public final class ModToolsPaths {

    private static final String DATABASE_NAME = "modtools.db";

    /** Returns the directory dedicated to ModTools in the NeoForge config folder. */
    public static Path configDirectory() {
        Path configRoot = FMLPaths.CONFIGDIR.get();
        // Falls back to a relative "config" folder when the loader gives no path.
        if (configRoot == null) {
            configRoot = Path.of("config");
        }
        return configRoot.resolve(ModTools.MODID);
    }

    /** Returns a file path inside the ModTools config directory. */
    public static Path configFile(String fileName) {
        return configDirectory().resolve(fileName);
    }

    /** Returns the world-specific ModTools data directory under {@code serverconfig}. */
    public static Path worldDataDirectory(MinecraftServer server) {
        return worldDataDirectory(server.getWorldPath(LevelResource.ROOT));
    }

    /** Resolves the ModTools world-data directory from Minecraft's world root. */
    static Path worldDataDirectory(Path worldRoot) {
        // Made absolute and normalised so one world always maps to the same directory, however its
        // root path was spelled.
        return worldRoot.toAbsolutePath()
                .normalize()
                .resolve("serverconfig")
                .resolve(ModTools.MODID);
    }

    /** Returns the database path for the supplied server/world instance. */
    public static Path database(MinecraftServer server) {
        return database(server.getWorldPath(LevelResource.ROOT));
    }

    /** Returns the snapshot directory for the supplied server/world instance. */
    public static Path snapshots(MinecraftServer server) {
        return snapshots(server.getWorldPath(LevelResource.ROOT));
    }

    /** Resolves the database path from Minecraft's world root. */
    static Path database(Path worldRoot) {
        // For example, world root /srv/world gives
        // /srv/world/serverconfig/modtools/db/modtools.db.
        return worldDataDirectory(worldRoot).resolve("db").resolve(DATABASE_NAME);
    }

    /** Resolves the snapshot directory from Minecraft's world root. */
    static Path snapshots(Path worldRoot) {
        return worldDataDirectory(worldRoot).resolve("snapshots");
    }

    private ModToolsPaths() {
    }
}
