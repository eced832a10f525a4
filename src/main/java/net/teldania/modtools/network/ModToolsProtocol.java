/*
 * Holds the payload protocol version passed to the NeoForge registrar.
 */
package net.teldania.modtools.network;

public final class ModToolsProtocol {
	public static final String VERSION = "4";

	private ModToolsProtocol() {}
}
