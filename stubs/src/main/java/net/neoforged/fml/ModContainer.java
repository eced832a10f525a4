// Stand-in for FML's ModContainer: what the loader hands the mod's constructors.
package net.neoforged.fml;

public class ModContainer {
}
