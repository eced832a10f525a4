package net.teldania.modtools.moderation;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * The moderation actions: warn, mute, kick, tempban and ban.
 */
public enum SanctionType {
    /** Private notice. */
    WARN,
    /** Private notice, timed. */
    MUTE,
    /** Instant disconnect, public broadcast. */
    KICK,
    /** Temporary disconnect ban, public broadcast. */
    TEMPBAN,
    /** Permanent disconnect ban, public broadcast. */
    BAN;

    /** Whether this action requires an expiry duration. */
    public boolean requiresDuration() {
        // Only these types turn a duration into a nonzero expiresAt. The others are stored with
        // expiresAt 0.
        return this == MUTE || this == TEMPBAN;
    }

    /** Translation key for the type's name. */
    public String translationKey() {
        // For example, TEMPBAN gives "message.modtools.moderation.type_tempban". Locale.ROOT keeps
        // the key stable.
        return "message.modtools.moderation.type_" + name().toLowerCase(Locale.ROOT);
    }

    /** The translatable name without any styling. */
    public MutableComponent displayName() {
        // A new component is built on every call, so callers can style it without affecting other
        // uses.
        return Component.translatable(translationKey());
    }

    /** Sanction colour (green/blue/yellow/orange/red). */
    public int color() {
        return switch (this) {
            case WARN -> 0x2ECC71;    // green
            case MUTE -> 0x3498DB;    // blue
            case KICK -> 0xF1C40F;    // yellow
            case TEMPBAN -> 0xE67E22; // orange
            case BAN -> 0xE74C3C;     // red
        };
    }

}
