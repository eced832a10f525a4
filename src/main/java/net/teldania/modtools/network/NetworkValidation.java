/*
 * Gathers the length and count limits shared by packet codecs and handlers, plus small string
 * checks built on those limits.
 */
package net.teldania.modtools.network;

public final class NetworkValidation {
	public static final int MAX_MESSAGE_LENGTH = 512;
	public static final int MAX_PREFIX_LENGTH = 128;
	public static final int MAX_SOUND_ID_LENGTH = 128;
	public static final int MAX_DURATION_LABEL_LENGTH = 16;
	public static final int MAX_PLAYER_NAME_LENGTH = 16;
	public static final int MAX_RULE_ID_LENGTH = 64;
	public static final int MAX_UUID_LENGTH = 36;
	public static final int MAX_SNAPSHOT_ID_LENGTH = 32;
	public static final int MAX_ACTION_NAME_LENGTH = 64;
	public static final int MAX_TYPE_LENGTH = 16;
	public static final int MAX_STATUS_LENGTH = 64;
	public static final int MAX_TRANSLATION_KEY_LENGTH = 128;
	public static final int MAX_DIMENSION_LENGTH = 128;
	public static final int MAX_RULE_ICON_LENGTH = 128;
	public static final int MAX_AUTO_MESSAGES = 500;
	public static final int MAX_RULES = 256;
	public static final int MAX_RULE_STEPS = 6;
	public static final int MAX_HISTORY_ROWS = 5;
	public static final int MAX_CLEARLAG_SOURCES = 100;
	public static final int MAX_CLEARLAG_RECOVERY_PAGE_STACKS = 54;
	public static final int MAX_CLEARLAG_HISTORY_ENTRIES = 6;
	public static final String LENGTH_EXCEEDED_MESSAGE = "One or more fields exceed the allowed length.";

	private NetworkValidation() {}

	/**
	 * A null value counts as invalid, so every check built on this method also rejects null.
	 */
	public static boolean hasLengthAtMost(String value, int maxLength) {
		return value != null && value.length() <= maxLength;
	}

	public static boolean isNonBlankWithLengthAtMost(String value, int maxLength) {
		// Length is tested first, which also keeps the isBlank call from being reached with null.
		return hasLengthAtMost(value, maxLength) && !value.isBlank();
	}

	/**
	 * Accepts 1 to 16 ASCII letters, digits or underscores: "Steve_01" passes, while "Steve 01"
	 * and a 17-character name fail.
	 */
	public static boolean isPlayerName(String value) {
		return isNonBlankWithLengthAtMost(value, MAX_PLAYER_NAME_LENGTH)
			&& value.matches("[A-Za-z0-9_]+");
	}

	/**
	 * Truncates instead of rejecting: a 600-character value with maxLength 512 keeps its first 512
	 * characters, and null passes through unchanged.
	 */
	public static String limitLength(String value, int maxLength) {
		if (value == null || value.length() <= maxLength) {
			return value;
		}
		return value.substring(0, maxLength);
	}
}
