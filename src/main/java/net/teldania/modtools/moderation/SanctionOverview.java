/*
 * Reduces a player's sanctions to one status code and, for each rule, the highest step index among
 * the sanctions still in effect at a given time. The instance form computes everything once from a
 * snapshot. The static highestRuleStep answers for a single rule directly from the list, using the
 * current clock.
 */
package net.teldania.modtools.moderation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SanctionOverview {

    private final String statusCode;
    private final Map<String, Integer> highestRuleSteps;

    public static SanctionOverview from(List<Sanction> sanctions) {
        return from(sanctions, System.currentTimeMillis());
    }

    /**
     * Repeats the isEffectiveAt test inline against System.currentTimeMillis; -1 means no
     * effective sanction for this rule, which is also the result when ruleId is null.
     */
    public static int highestRuleStep(List<Sanction> sanctions, String ruleId) {
        if (ruleId == null) {
            return -1;
        }
        int highest = -1;
        long now = System.currentTimeMillis();
        for (Sanction sanction : sanctions) {
            if (!sanction.active()
                    || sanction.expiresAt() != 0L && sanction.expiresAt() <= now
                    || !ruleId.equals(sanction.ruleId())) {
                continue;
            }
            highest = Math.max(highest, sanction.stepIndex());
        }
        return highest;
    }

    /**
     * Takes now explicitly, so the result can be repeated for a fixed time.
     */
    static SanctionOverview from(List<Sanction> sanctions, long now) {
        boolean banned = false;
        boolean tempBanned = false;
        boolean muted = false;
        Map<String, Integer> highestRuleSteps = new HashMap<>();

        for (Sanction sanction : sanctions) {
            if (!sanction.isEffectiveAt(now)) {
                continue;
            }
            switch (sanction.type()) {
                case BAN -> banned = true;
                case TEMPBAN -> tempBanned = true;
                case MUTE -> muted = true;
                default -> {}
            }
            if (sanction.ruleId() != null) {
                // Example: effective steps 0 and 2 for rule bugs give 2, while an expired step 4
                // was already skipped above.
                highestRuleSteps.merge(
                        sanction.ruleId(),
                        sanction.stepIndex(),
                        Math::max);
            }
        }

        // Ban outranks tempban, which outranks mute: an effective BAN and MUTE together give
        // banned.
        String statusCode = banned
                ? "banned"
                : tempBanned ? "temporarily_banned" : muted ? "muted" : "none";
        return new SanctionOverview(statusCode, Map.copyOf(highestRuleSteps));
    }

    private SanctionOverview(
            String statusCode, Map<String, Integer> highestRuleSteps) {
        this.statusCode = statusCode;
        this.highestRuleSteps = highestRuleSteps;
    }

    public String statusCode() {
        return statusCode;
    }

    public int highestRuleStep(String ruleId) {
        return highestRuleSteps.getOrDefault(ruleId, -1);
    }
}
