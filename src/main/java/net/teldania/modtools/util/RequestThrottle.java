/*
 * Rate-limits each player by storing the earliest time their next request is allowed. tryAcquire
 * checks and sets that time, and clear forgets a player so their next call passes.
 */
package net.teldania.modtools.util;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class RequestThrottle {

    private final long cooldownMillis;
    private final Map<UUID, Long> nextAllowedAt = new ConcurrentHashMap<>();

    public RequestThrottle(long cooldownMillis) {
        this.cooldownMillis = cooldownMillis;
    }

    public boolean tryAcquire(UUID playerId) {
        long now = System.currentTimeMillis();
        Long allowedAt = this.nextAllowedAt.get(playerId);
        // A rejected call leaves the stored time unchanged. With a 1000 ms cooldown and a pass at
        // 5000, calls before 6000 fail and a call at 6000 passes.
        if (allowedAt != null && now < allowedAt) {
            return false;
        }

        this.nextAllowedAt.put(playerId, now + this.cooldownMillis);
        return true;
    }

    public void clear(UUID playerId) {
        this.nextAllowedAt.remove(playerId);
    }
}
