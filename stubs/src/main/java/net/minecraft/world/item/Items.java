// Stand-in for Minecraft's net.minecraft.world.item.Items: vanilla items, registered in BuiltInRegistries.ITEM.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Registers only a few vanilla items, each as a plain item with an id and stack size; block items
 * such as chest or stone have no block behind them.
 */
public final class Items {
    public static final Item AIR = register("air", 64);
    // Rule icons used by the mod.
    public static final Item BARRIER = register("barrier", 64);
    public static final Item BEDROCK = register("bedrock", 64);
    public static final Item CHEST = register("chest", 64);
    public static final Item COMMAND_BLOCK = register("command_block", 64);
    public static final Item COMPASS = register("compass", 64);
    public static final Item DIAMOND = register("diamond", 64);
    public static final Item ELYTRA = register("elytra", 1);
    public static final Item ENDER_PEARL = register("ender_pearl", 16);
    public static final Item FLINT_AND_STEEL = register("flint_and_steel", 1);
    public static final Item IRON_SWORD = register("iron_sword", 1);
    public static final Item JUKEBOX = register("jukebox", 64);
    public static final Item NAME_TAG = register("name_tag", 64);
    public static final Item PISTON = register("piston", 64);
    public static final Item PLAYER_HEAD = register("player_head", 64);
    public static final Item POTION = register("potion", 1);
    public static final Item REDSTONE_BLOCK = register("redstone_block", 64);
    public static final Item SHIELD = register("shield", 1);
    public static final Item SPONGE = register("sponge", 64);
    public static final Item TNT = register("tnt", 64);
    public static final Item TNT_MINECART = register("tnt_minecart", 1);
    public static final Item WRITTEN_BOOK = register("written_book", 16);
    // Common drops.
    public static final Item APPLE = register("apple", 64);
    public static final Item ARROW = register("arrow", 64);
    public static final Item BONE = register("bone", 64);
    public static final Item BREAD = register("bread", 64);
    public static final Item COAL = register("coal", 64);
    public static final Item COBBLESTONE = register("cobblestone", 64);
    public static final Item DIRT = register("dirt", 64);
    public static final Item GOLD_INGOT = register("gold_ingot", 64);
    public static final Item GUNPOWDER = register("gunpowder", 64);
    public static final Item IRON_INGOT = register("iron_ingot", 64);
    public static final Item OAK_LOG = register("oak_log", 64);
    public static final Item OAK_PLANKS = register("oak_planks", 64);
    public static final Item ROTTEN_FLESH = register("rotten_flesh", 64);
    public static final Item STONE = register("stone", 64);
    public static final Item STRING = register("string", 64);
    public static final Item WHEAT_SEEDS = register("wheat_seeds", 64);

    private static Item register(String path, int maxStackSize) {
        Identifier id = Identifier.fromNamespaceAndPath(Identifier.DEFAULT_NAMESPACE, path);
        return BuiltInRegistries.ITEM.register(id, new Item(id, maxStackSize));
    }

    /** Called by BuiltInRegistries before the first item lookup; loading this class registers the constants. */
    public static void bootstrap() {
    }

    private Items() {
    }
}
