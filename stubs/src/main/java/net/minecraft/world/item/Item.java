// Stand-in for Minecraft's net.minecraft.world.item.Item: one kind of item, known by its registry id.
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;

public class Item {
    private final Identifier id;
    private final int maxStackSize;

    public Item(Identifier id, int maxStackSize) {
        this.id = id;
        this.maxStackSize = maxStackSize;
    }

    public Identifier getId() {
        return id;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    /** Translation key, e.g. "item.minecraft.iron_sword". */
    public String getDescriptionId() {
        return "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    /** English name made from the path: "iron_sword" gives "Iron Sword". */
    public String getReadableName() {
        StringBuilder name = new StringBuilder();
        for (String word : id.getPath().replace('/', '_').split("_")) {
            if (word.isEmpty()) {
                continue;
            }
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
