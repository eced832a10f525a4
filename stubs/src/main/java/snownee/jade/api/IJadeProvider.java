// Stand-in for Jade's IJadeProvider: a provider with a unique id.
package snownee.jade.api;

import net.minecraft.resources.Identifier;

public interface IJadeProvider {
    Identifier getUid();
}
