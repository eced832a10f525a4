// Stand-in for Mojang brigadier's Message: a piece of text (tooltips, errors); Minecraft's Component extends it.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
