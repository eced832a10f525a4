/*
 * Persists sanctions in a SQL table named sanctions and reads them back as Sanction records. Every
 * public query goes through connection(), which first runs ensureSchema, so the table and its
 * indexes exist before any statement; resetSchema clears the flag so the next access runs the
 * schema statements again. Reverting never deletes a row: it sets active to 0, and only rows that
 * are still active and unexpired can be reverted. Rows are decoded by mapRow, which turns
 * malformed data into SQLException.
 */
package net.teldania.modtools.moderation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.teldania.modtools.data.Database;

public final class SanctionRepository {

    /**
     * Volatile so that a schema set up by one thread is seen by the others; it is set only after
     * every schema statement has succeeded.
     */
    private static volatile boolean schemaReady = false;

    public static void resetSchema() {
        schemaReady = false;
    }

    public static void initializeSchema() throws SQLException {
        ensureSchema();
    }

    /**
     * The insert always stores active as 1 and lets the database assign the id, so the record's
     * own id and active values are ignored. Returns the generated id, or -1 if the driver gives
     * back no key.
     */
    public static long insert(Sanction sanction) throws SQLException {
        String sql = """
                INSERT INTO sanctions
                    (player_uuid, player_name, rule_id, step_index, type, reason, created_at, expires_at, active, staff_name)
                VALUES (?, ?, ?, ?, ?, ?, ?, ?, 1, ?)
                """;
        try (PreparedStatement stmt = connection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            stmt.setString(1, sanction.playerUuid().toString());
            stmt.setString(2, sanction.playerName());
            stmt.setString(3, sanction.ruleId());
            stmt.setInt(4, sanction.stepIndex());
            stmt.setString(5, sanction.type().name());
            stmt.setString(6, sanction.reason());
            stmt.setLong(7, sanction.createdAt());
            stmt.setLong(8, sanction.expiresAt());
            stmt.setString(9, sanction.staffName());
            stmt.executeUpdate();
            try (ResultSet keys = stmt.getGeneratedKeys()) {
                return keys.next() ? keys.getLong(1) : -1;
            }
        }
    }

    /**
     * Filters on active only, not on expiry, so expired sanctions that were never reverted are
     * included; newest first, with at most limit rows.
     */
    public static List<Sanction> recentByPlayer(UUID playerUuid, int limit) throws SQLException {
        String sql = "SELECT * FROM sanctions WHERE player_uuid = ? AND active = 1 ORDER BY created_at DESC LIMIT ?";
        try (PreparedStatement stmt = connection().prepareStatement(sql)) {
            stmt.setString(1, playerUuid.toString());
            stmt.setInt(2, limit);
            return query(stmt);
        }
    }

    /**
     * Same filter as recentByPlayer, but across all players for one type.
     */
    public static List<Sanction> recentGlobalByType(SanctionType type, int limit) throws SQLException {
        String sql = "SELECT * FROM sanctions WHERE type = ? AND active = 1 ORDER BY created_at DESC LIMIT ?";
        try (PreparedStatement stmt = connection().prepareStatement(sql)) {
            stmt.setString(1, type.name());
            stmt.setInt(2, limit);
            return query(stmt);
        }
    }

    /**
     * Every type starts at 0, so the map has an entry for each type even when the player has none;
     * like recentByPlayer, it also counts expired rows that are still active.
     */
    public static Map<SanctionType, Integer> countByType(UUID playerUuid) throws SQLException {
        Map<SanctionType, Integer> counts = new EnumMap<>(SanctionType.class);
        for (SanctionType type : SanctionType.values()) {
            counts.put(type, 0);
        }
        String sql = "SELECT type, COUNT(*) AS total FROM sanctions WHERE player_uuid = ? AND active = 1 GROUP BY type";
        try (PreparedStatement stmt = connection().prepareStatement(sql)) {
            stmt.setString(1, playerUuid.toString());
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    // An unknown type string makes valueOf throw IllegalArgumentException here,
                    // which, unlike in mapRow, is not wrapped in SQLException.
                    counts.put(SanctionType.valueOf(rs.getString("type")), rs.getInt("total"));
                }
            }
        }
        return counts;
    }

    /**
     * Applies the same test as Sanction.isEffectiveAt in SQL, with an expiry of 0 meaning
     * permanent, and returns the oldest first.
     */
    public static List<Sanction> allEffectiveSanctions(long now) throws SQLException {
        String sql = """
                SELECT * FROM sanctions
                WHERE active = 1 AND (expires_at = 0 OR expires_at > ?)
                ORDER BY created_at ASC
                """;
        try (PreparedStatement stmt = connection().prepareStatement(sql)) {
            stmt.setLong(1, now);
            return query(stmt);
        }
    }

    /**
     * Picks the newest effective sanction of the type for the player, then deactivates it through
     * revertOne. The select and the update are separate statements, so if the row expires or is
     * reverted in between, the update matches nothing and the result is empty. The returned record
     * is the row as read before the update, so it still reports active as true.
     */
    public static Optional<Sanction> revertLast(
            UUID playerUuid, SanctionType type, long now) throws SQLException {
        String selectSql = """
                SELECT * FROM sanctions
                WHERE player_uuid = ? AND type = ? AND active = 1
                    AND (expires_at = 0 OR expires_at > ?)
                ORDER BY created_at DESC LIMIT 1
                """;
        Sanction found = null;
        try (PreparedStatement stmt = connection().prepareStatement(selectSql)) {
            stmt.setString(1, playerUuid.toString());
            stmt.setString(2, type.name());
            stmt.setLong(3, now);
            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    found = mapRow(rs);
                }
            }
        }
        if (found == null) {
            return Optional.empty();
        }
        return revertOne(found.id(), now) ? Optional.of(found) : Optional.empty();
    }

    /**
     * Same two-step pattern as revertLast, narrowed to one rule and step index, for example rule
     * bugs at step 2.
     */
    public static Optional<Sanction> revertRuleStep(
            UUID playerUuid, String ruleId, int stepIndex, long now) throws SQLException {
        String selectSql = """
                SELECT * FROM sanctions
                WHERE player_uuid = ? AND rule_id = ? AND step_index = ? AND active = 1
                    AND (expires_at = 0 OR expires_at > ?)
                ORDER BY created_at DESC LIMIT 1
                """;
        Sanction found = null;
        try (PreparedStatement stmt = connection().prepareStatement(selectSql)) {
            stmt.setString(1, playerUuid.toString());
            stmt.setString(2, ruleId);
            stmt.setInt(3, stepIndex);
            stmt.setLong(4, now);
            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    found = mapRow(rs);
                }
            }
        }
        if (found == null) {
            return Optional.empty();
        }
        return revertOne(found.id(), now) ? Optional.of(found) : Optional.empty();
    }

    /**
     * The repeated active and expiry conditions make the update a no-op for rows already reverted
     * or expired; returns true only when a row actually changed.
     */
    public static boolean revertOne(long sanctionId, long now) throws SQLException {
        String sql = """
                UPDATE sanctions SET active = 0
                WHERE id = ? AND active = 1 AND (expires_at = 0 OR expires_at > ?)
                """;
        try (PreparedStatement stmt = connection().prepareStatement(sql)) {
            stmt.setLong(1, sanctionId);
            stmt.setLong(2, now);
            return stmt.executeUpdate() > 0;
        }
    }

    private static List<Sanction> query(PreparedStatement stmt) throws SQLException {
        List<Sanction> result = new ArrayList<>();
        try (ResultSet rs = stmt.executeQuery()) {
            while (rs.next()) {
                result.add(mapRow(rs));
            }
        }
        return result;
    }

    /**
     * The id is read before validation so the error can name the failing row. The catch covers
     * blank required text, a malformed UUID and an unknown type name, while rule_id and staff_name
     * may be null.
     */
    private static Sanction mapRow(ResultSet rs) throws SQLException {
        long id = rs.getLong("id");
        try {
            String playerName = requireText(rs.getString("player_name"), "player_name");
            String reason = requireText(rs.getString("reason"), "reason");
            return new Sanction(
                    id,
                    UUID.fromString(requireText(
                            rs.getString("player_uuid"), "player_uuid")),
                    playerName,
                    rs.getString("rule_id"),
                    rs.getInt("step_index"),
                    SanctionType.valueOf(requireText(
                            rs.getString("type"), "type")),
                    reason,
                    rs.getLong("created_at"),
                    rs.getLong("expires_at"),
                    rs.getInt("active") != 0,
                    rs.getString("staff_name"));
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new SQLException("Sanction " + id + " contains invalid data.", e);
        }
    }

    private static String requireText(String value, String column) {
        if (value == null || value.isBlank()) {
            throw new IllegalArgumentException(
                    "Column " + column + " is empty.");
        }
        return value;
    }

    /**
     * Runs the schema check on each call; after the first success this is just a flag read.
     */
    private static Connection connection() throws SQLException {
        ensureSchema();
        return Database.connection();
    }

    /**
     * The flag check is not synchronized, so two threads may both run the statements; each one
     * uses IF NOT EXISTS or IF EXISTS, so repeating them is harmless. If any statement throws, the
     * flag stays false and the next call tries again.
     */
    private static void ensureSchema() throws SQLException {
        if (schemaReady) {
            return;
        }
        try (Statement stmt = Database.connection().createStatement()) {
            // step_index defaults to -1, the same value SanctionOverview returns when no step
            // exists, and expires_at defaults to 0, which Sanction treats as never expiring.
            stmt.executeUpdate("""
                    CREATE TABLE IF NOT EXISTS sanctions (
                        id INTEGER PRIMARY KEY AUTOINCREMENT,
                        player_uuid TEXT NOT NULL,
                        player_name TEXT NOT NULL,
                        rule_id TEXT,
                        step_index INTEGER NOT NULL DEFAULT -1,
                        type TEXT NOT NULL,
                        reason TEXT NOT NULL,
                        created_at INTEGER NOT NULL,
                        expires_at INTEGER NOT NULL DEFAULT 0,
                        active INTEGER NOT NULL DEFAULT 1,
                        staff_name TEXT
                    )
                    """);

            // Each index leads with the columns a query above filters on, for example player,
            // type, active and created_at for revertLast.
            stmt.executeUpdate("CREATE INDEX IF NOT EXISTS idx_sanctions_player_created "
                    + "ON sanctions(player_uuid, created_at DESC)");
            stmt.executeUpdate("CREATE INDEX IF NOT EXISTS idx_sanctions_type_created "
                    + "ON sanctions(type, created_at DESC)");
            stmt.executeUpdate("CREATE INDEX IF NOT EXISTS idx_sanctions_player_active_created "
                    + "ON sanctions(player_uuid, active, created_at)");
            stmt.executeUpdate("CREATE INDEX IF NOT EXISTS idx_sanctions_player_type_active_created "
                    + "ON sanctions(player_uuid, type, active, created_at DESC)");
            stmt.executeUpdate("CREATE INDEX IF NOT EXISTS idx_sanctions_player_rule_step_active_created "
                    + "ON sanctions(player_uuid, rule_id, step_index, active, created_at DESC)");
            stmt.executeUpdate("CREATE INDEX IF NOT EXISTS idx_sanctions_active_type_name "
                    + "ON sanctions(active, type, player_name)");
            stmt.executeUpdate("CREATE INDEX IF NOT EXISTS idx_sanctions_active_expires "
                    + "ON sanctions(active, expires_at)");
            stmt.executeUpdate("CREATE INDEX IF NOT EXISTS idx_sanctions_type_active_created "
                    + "ON sanctions(type, active, created_at DESC)");
            // Drops these two indexes if they exist; the composite indexes above start with
            // player_uuid and with type, so lookups on those columns still have an index.
            stmt.executeUpdate("DROP INDEX IF EXISTS idx_sanctions_player");
            stmt.executeUpdate("DROP INDEX IF EXISTS idx_sanctions_type");
        }
        schemaReady = true;
    }

    private SanctionRepository() {}
}
