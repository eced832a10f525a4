// Stand-in for Minecraft's net.minecraft.core.HolderLookup: access to registries (only the Provider type is used).
package net.minecraft.core;

public interface HolderLookup {
    /** The set of registries a server or world offers; this stand-in needs no members. */
    interface Provider {
    }
}
