/*
 * Formats creation times in the system time zone as an eight-digit date and six-digit time joined
 * by a dash. isValid accepts only that shape, optionally followed by a dash and two or more
 * digits, and it rejects null.
 */
package net.teldania.modtools.clearlag;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.regex.Pattern;

public final class ClearLagSnapshotId {
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("uuuuMMdd-HHmmss")
            .withLocale(Locale.ROOT)
            .withZone(ZoneId.systemDefault());
    private static final Pattern VALID = Pattern.compile("[0-9]{8}-[0-9]{6}(?:-[0-9]{2,})?");

    public static String fromTimestamp(long createdAtMillis) {
        return FORMAT.format(Instant.ofEpochMilli(createdAtMillis));
    }

    public static boolean isValid(String value) {
        return value != null && VALID.matcher(value).matches();
    }

    private ClearLagSnapshotId() {}
}
