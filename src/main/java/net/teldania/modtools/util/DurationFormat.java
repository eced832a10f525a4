/*
 * Converts between text durations and java.time Duration: parse reads a positive amount followed
 * by m, h or d, requireInRange bounds the result inclusively, and encode writes back the largest
 * exact unit so localizedLabel can rebuild a translatable label from a stored value. The remaining
 * methods measure time left until an epoch-millisecond deadline by the system clock. Every label
 * goes through unit, which picks a _single or _multiple translation key.
 */
package net.teldania.modtools.util;

import java.time.Duration;

import net.minecraft.network.chat.Component;

/** Parses simple durations such as 30m, 12h, 7d, or 30d, and seconds such as 30s. */
public final class DurationFormat {
    public static final int MAX_SIMPLE_SECONDS = 60 * 60;

    public static final Duration MIN_DURATION = Duration.ofMinutes(1);
    public static final Duration MAX_AUTO_MESSAGE_INTERVAL = Duration.ofDays(30);
    public static final Duration MAX_SANCTION_DURATION = Duration.ofDays(365);

    public static Duration parse(String text) {
        if (text == null) throw new IllegalArgumentException("Duration cannot be empty.");
        String trimmed = text.trim();
        // Needs at least one digit plus the unit character, so "m" alone or an empty string is
        // rejected here.
        if (trimmed.length() < 2) throw new IllegalArgumentException("Duration must include an amount and a unit.");

        char unit = Character.toLowerCase(trimmed.charAt(trimmed.length() - 1));
        // Non-numeric amounts such as "1.5h" throw NumberFormatException, itself an
        // IllegalArgumentException; amounts too large for Duration fail inside the Duration
        // factory with ArithmeticException.
        long amount = Long.parseLong(trimmed.substring(0, trimmed.length() - 1));
        if (amount <= 0) throw new IllegalArgumentException("Duration must be greater than zero.");

        // The unit is case-insensitive and 'm' means minutes; seconds are read by parseSeconds
        // instead.
        return switch (unit) {
            case 'm' -> Duration.ofMinutes(amount);
            case 'h' -> Duration.ofHours(amount);
            case 'd' -> Duration.ofDays(amount);
            default -> throw new IllegalArgumentException("Unknown duration unit: " + unit);
        };
    }

    public static Duration parseInRange(String text, Duration minimum, Duration maximum) {
        return requireInRange(parse(text), minimum, maximum);
    }

    public static Duration requireInRange(Duration duration, Duration minimum, Duration maximum) {
        if (duration == null) throw new IllegalArgumentException("Duration cannot be empty.");
        // Both bounds are inclusive, so a duration exactly equal to minimum or maximum passes.
        if (duration.compareTo(minimum) < 0 || duration.compareTo(maximum) > 0) {
            throw new IllegalArgumentException("Duration is outside the allowed range.");
        }
        return duration;
    }

    public static String encode(Duration duration) {
        // Picks the largest unit that divides the whole minutes exactly: 2880 minutes gives "2d"
        // and 90 gives "90m". Seconds below a minute are dropped first, so one day and 30 s also
        // gives "1d".
        if (duration.toDays() > 0 && duration.toMinutes() % (24 * 60) == 0) return duration.toDays() + "d";
        if (duration.toHours() > 0 && duration.toMinutes() % 60 == 0) return duration.toHours() + "h";
        return duration.toMinutes() + "m";
    }

    public static Component label(Duration duration) {
        long days = duration.toDays();
        if (days > 0 && duration.toMinutes() % (24 * 60) == 0) return unit(days, "day");
        long hours = duration.toHours();
        if (hours > 0 && duration.toMinutes() % 60 == 0) return unit(hours, "hour");
        return unit(duration.toMinutes(), "minute");
    }

    /**
     * Parses a number of seconds with an optional trailing s or S, bounded to
     * 1..maxSeconds.
     */
    public static int parseSeconds(String label, int maxSeconds) {
        String trimmed = label.trim();
        // Only one trailing s or S is stripped; "s" alone leaves an empty string that parseInt
        // rejects.
        String digits = trimmed.endsWith("s") || trimmed.endsWith("S")
                ? trimmed.substring(0, trimmed.length() - 1)
                : trimmed;
        int seconds = Integer.parseInt(digits);
        if (seconds < 1 || seconds > maxSeconds) {
            throw new IllegalArgumentException("Duration must be between 1 and " + maxSeconds + " seconds.");
        }
        return seconds;
    }

    public static Component remaining(long expiresAtMillis) {
        // Clamped at zero, so a past deadline counts as no time left. Only the largest whole unit
        // is shown, e.g. 1 day 23 hours reads as 1 day, and anything under a minute reads as 1
        // minute.
        long millis = Math.max(0, expiresAtMillis - System.currentTimeMillis());
        long days = millis / 86_400_000;
        if (days > 0) return unit(days, "day");

        long hours = millis / 3_600_000;
        if (hours > 0) return unit(hours, "hour");

        long minutes = Math.max(1, millis / 60_000);
        return unit(minutes, "minute");
    }

    /** Formats active sanction expiry as at most two units without losing short waits. */
    public static Component remainingDetailed(long expiresAtMillis) {
        return formatDetailedRemaining(Math.max(0, expiresAtMillis - System.currentTimeMillis()));
    }

    /**
     * Works on the remaining millis directly; e.g. 26 h 30 m gives 1 day joined with 2 hours, 48 h
     * gives 2 days, and 90 minutes gives 1 hour, since minutes appear only below one hour.
     */
    static Component formatDetailedRemaining(long millis) {
        long hours = millis / 3_600_000;
        long days = hours / 24;
        long remainingHours = hours % 24;
        if (days > 0) {
            Component dayLabel = unit(days, "day");
            if (remainingHours == 0) return dayLabel;
            return Component.translatable("message.modtools.duration.join",
                    dayLabel, unit(remainingHours, "hour"));
        }
        if (hours > 0) return unit(hours, "hour");
        long minutes = Math.max(1, millis / 60_000);
        return unit(minutes, "minute");
    }

    /** Formats a stored simple-duration encoding as a translatable label. */
    public static Component localizedLabel(String encoded) {
        return label(parse(encoded));
    }

    private static Component unit(long amount, String unit) {
        // Keys end in _single only for exactly 1, so 0 takes the _multiple key; the amount is
        // passed as the translation argument.
        return Component.translatable("message.modtools.duration." + unit + (amount == 1 ? "_single" : "_multiple"), amount);
    }

    private DurationFormat() {}
}
