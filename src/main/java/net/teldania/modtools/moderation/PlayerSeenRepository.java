/*
 * Persists one row per player UUID in the player_seen table, holding the latest name and last-seen
 * time. Every public query first calls ensureSchema, which creates the table at most once until
 * resetSchema clears the flag.
 */
package net.teldania.modtools.moderation;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;

import net.teldania.modtools.data.Database;

public final class PlayerSeenRepository {

    /**
     * Set only after CREATE TABLE succeeds, so a failed attempt is retried on the next call.
     */
    private static volatile boolean schemaReady = false;

    public static void resetSchema() {
        schemaReady = false;
    }

    public static void initializeSchema() throws SQLException {
        ensureSchema();
    }

    public static void recordSeen(UUID playerUuid, String playerName, long when) throws SQLException {
        ensureSchema();
        // Upsert: a returning player's row is overwritten with the new name and time instead of
        // producing a duplicate-key error.
        String sql = "INSERT INTO player_seen (player_uuid, player_name, last_seen) VALUES (?, ?, ?)\n"
            + "ON CONFLICT(player_uuid) DO UPDATE SET player_name = excluded.player_name, last_seen = excluded.last_seen\n";
        try (PreparedStatement stmt = Database.connection().prepareStatement(sql)) {
            // UUIDs are stored in their textual form, matching the TEXT primary key.
            stmt.setString(1, playerUuid.toString());
            stmt.setString(2, playerName);
            stmt.setLong(3, when);
            stmt.executeUpdate();
        }
    }

    public static long lastSeen(UUID playerUuid) throws SQLException {
        ensureSchema();
        String sql = "SELECT last_seen FROM player_seen WHERE player_uuid = ?";
        try (PreparedStatement stmt = Database.connection().prepareStatement(sql)) {
            stmt.setString(1, playerUuid.toString());
            try (ResultSet rs = stmt.executeQuery()) {
                // Returns 0 when the player has no row.
                return rs.next() ? rs.getLong("last_seen") : 0L;
            }
        }
    }

    private static void ensureSchema() throws SQLException {
        if (schemaReady) {
            return;
        }
        try (Statement stmt = Database.connection().createStatement()) {
            // IF NOT EXISTS keeps this harmless when two threads pass the flag check at the same
            // time.
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS player_seen (\n"
                + "    player_uuid TEXT PRIMARY KEY,\n"
                + "    player_name TEXT NOT NULL,\n"
                + "    last_seen INTEGER NOT NULL\n"
                + ")\n");
        }
        schemaReady = true;
    }

    private PlayerSeenRepository() {
    }
}
