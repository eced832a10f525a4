package net.teldania.modtools.moderation;

import java.time.Duration;
import java.util.Locale;

import net.teldania.modtools.util.DurationFormat;

/** One step of a rule's escalation ladder: a sanction type plus its length, if any. */
public record RuleStep(SanctionType type, Duration duration) {

    public RuleStep {
        // A duration must be present exactly when the type requires one. A missing required
        // duration or an unwanted one is rejected.
        if (type.requiresDuration() != (duration != null)) {
            throw new IllegalArgumentException(
                type + (type.requiresDuration() ? " requires a duration" : " does not accept a duration")
            );
        }
    }

    /** Parses {@code TYPE} or {@code TYPE:duration} into a step. */
    public static RuleStep parse(String token) {
        // Limit 2 splits at the first colon only, so the duration text keeps any further colons.
        String[] parts = token.split(":", 2);
        // The type name is case-insensitive. Unknown names make valueOf throw
        // IllegalArgumentException.
        SanctionType type = SanctionType.valueOf(parts[0].trim().toUpperCase(Locale.ROOT));
        // Durations outside MIN_DURATION to MAX_SANCTION_DURATION are handled by parseInRange
        // before the step is built.
        Duration duration = parts.length > 1
            ? DurationFormat.parseInRange(
                parts[1].trim(),
                DurationFormat.MIN_DURATION,
                DurationFormat.MAX_SANCTION_DURATION
            )
            : null;
        return new RuleStep(type, duration);
    }

    /** Re-encodes into the {@code TYPE:duration} shape {@link #parse} reads. */
    public String encode() {
        return duration == null ? type.name() : type.name() + ":" + DurationFormat.encode(duration);
    }

    /** The duration as its editor label, or an empty string when timeless. */
    public String durationLabel() {
        return duration == null ? "" : DurationFormat.encode(duration);
    }
}
