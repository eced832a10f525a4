// Stand-in for Minecraft's net.minecraft.nbt.Tag: one value of the NBT tree.
package net.minecraft.nbt;

public interface Tag {
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;

    /** The type number written before the value in the binary format. */
    byte getId();
}
