// Stand-in for NeoForge's ServerStoppedEvent: a server lifecycle event.
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

public class ServerStoppedEvent extends Event {
}
