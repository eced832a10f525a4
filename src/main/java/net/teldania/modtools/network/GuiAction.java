/*
 * Lists the dashboard actions a client may ask the server to run, each tied to the permission node
 * that is checked before it runs; a wire name that matches no constant maps to UNKNOWN instead of
 * throwing.
 */
package net.teldania.modtools.network;

public enum GuiAction {
	RELOAD("modtools.reload"),
	ADD_AUTO_MESSAGE("modtools.messages"),
	REMOVE_AUTO_MESSAGE("modtools.messages"),
	SEND_BROADCAST("modtools.broadcast"),
	FORCE_CLEARLAG("modtools.clearlag"),
	TELEPORT_TO_CLEARLAG_SOURCE("modtools.clearlag"),
	UNKNOWN("modtools.__unknown_action__");

	private final String permissionNode;

	GuiAction(String permissionNode) {
		this.permissionNode = permissionNode;
	}

	public String permissionNode() {
		return this.permissionNode;
	}

	/**
	 * The match is exact and case-sensitive, so "reload" becomes UNKNOWN and only "RELOAD" selects
	 * RELOAD.
	 */
	public static GuiAction fromNetworkName(String name) {
		try {
			return valueOf(name);
		} catch (IllegalArgumentException e) {
			return UNKNOWN;
		}
	}
}
