// Stand-in for Mojang brigadier's ImmutableStringReader: read-only view of a command string and a cursor.
package com.mojang.brigadier;

public interface ImmutableStringReader {
    String getString();

    boolean canRead(int length);

    default boolean canRead() {
        return canRead(1);
    }
}
