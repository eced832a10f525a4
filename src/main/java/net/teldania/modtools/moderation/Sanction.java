/*
 * Immutable snapshot of one stored sanction; isEffectiveAt decides whether it still applies by
 * combining the active flag with its expiry time.
 */
package net.teldania.modtools.moderation;

import java.util.UUID;

public record Sanction(
        long id,
        UUID playerUuid,
        String playerName,
        String ruleId,
        int stepIndex,
        SanctionType type,
        String reason,
        long createdAt,
        long expiresAt,
        boolean active,
        String staffName) {
    // An expiry of 0 means the sanction never expires.
    public boolean isEffectiveAt(long now) {
        return active && (expiresAt == 0 || expiresAt > now);
    }
}
