// Stand-in for Minecraft's net.minecraft.client.multiplayer.PlayerInfo: one tab-list entry (profile and skin).
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.world.entity.player.PlayerSkin;

public class PlayerInfo {
    private final GameProfile profile;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile getProfile() {
        return profile;
    }

    /** No skins are downloaded here, so every player shows the default skin of their profile. */
    public PlayerSkin getSkin() {
        return DefaultPlayerSkin.get(profile);
    }
}
