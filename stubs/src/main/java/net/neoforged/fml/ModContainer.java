// Stand-in for FML's ModContainer: the loaded mod's id and its mod event bus.
package net.neoforged.fml;

public class ModContainer {
}
