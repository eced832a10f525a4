/*
 * Holds the ModTools permission node strings as constants and gives the permission package one
 * immutable list of them through all(). PermissionUtil uses that list both to register nodes with
 * Bukkit at server start and for its any-node check.
 */
package net.teldania.modtools.permission;

import java.util.List;

/**
 * Central permission namespace. Bukkit permission plugins can grant these nodes
 * to players or groups; server operators keep full administrative access.
 */
public final class PermissionNodes {
    public static final String ADMIN = "modtools.admin";
    public static final String GUI = "modtools.gui";
    public static final String RELOAD = "modtools.reload";
    public static final String MODERATION_BAN = "modtools.moderation.ban";
    public static final String MODERATION_UNBAN = "modtools.moderation.unban";
    public static final String MODERATION_TEMPBAN = "modtools.moderation.tempban";
    public static final String MODERATION_MUTE = "modtools.moderation.mute";
    public static final String MODERATION_UNMUTE = "modtools.moderation.unmute";
    public static final String MODERATION_WARN = "modtools.moderation.warn";
    public static final String MODERATION_UNWARN = "modtools.moderation.unwarn";
    public static final String MODERATION_KICK = "modtools.moderation.kick";
    public static final String MODERATION_INFO = "modtools.moderation.info";
    public static final String MESSAGES = "modtools.messages";
    public static final String BROADCAST = "modtools.broadcast";
    public static final String CLEARLAG = "modtools.clearlag";
    /**
     * Left out of all(), so it is never registered at server start nor counted by the any-node
     * check.
     */
    public static final String UNKNOWN = "modtools.__unknown_action__";

    /**
     * Returns a List.of of the fifteen nodes other than UNKNOWN, which cannot be modified. Its
     * order is the order in which the any-node check asks Bukkit, stopping at the first grant.
     */
    static List<String> all() {
        return List.of(
                ADMIN, GUI, RELOAD, MODERATION_BAN, MODERATION_UNBAN,
                MODERATION_TEMPBAN, MODERATION_MUTE, MODERATION_UNMUTE,
                MODERATION_WARN, MODERATION_UNWARN, MODERATION_KICK,
                MODERATION_INFO, MESSAGES, BROADCAST, CLEARLAG);
    }

    private PermissionNodes() {
    }
}
