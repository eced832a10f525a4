// Stand-in for Minecraft's net.minecraft.world.entity.player.PlayerSkin: a skin texture and its arm model.
package net.minecraft.world.entity.player;

import net.minecraft.resources.Identifier;

public record PlayerSkin(Identifier texture, Model model) {
    public enum Model {
        SLIM,
        WIDE
    }
}
