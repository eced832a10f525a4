// Stand-in for NeoForge's Dist: the physical side a class or subscriber belongs to.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
