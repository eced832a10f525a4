// Stand-in for Minecraft's net.minecraft.client.resources.DefaultPlayerSkin: the built-in skin picked from a profile's uuid.
package net.minecraft.client.resources;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerSkin;

public final class DefaultPlayerSkin {
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};
    private static final List<PlayerSkin> SKINS = new ArrayList<>();

    static {
        // Slim and wide alternate per name here, whereas Minecraft lists all slim skins first, so
        // a uuid may pick another skin.
        for (String name : NAMES) {
            SKINS.add(skin(name, PlayerSkin.Model.SLIM));
            SKINS.add(skin(name, PlayerSkin.Model.WIDE));
        }
    }

    private DefaultPlayerSkin() {
    }

    public static PlayerSkin get(GameProfile profile) {
        return SKINS.get(Math.floorMod(profile.id().hashCode(), SKINS.size()));
    }

    private static PlayerSkin skin(String name, PlayerSkin.Model model) {
        String folder = model == PlayerSkin.Model.SLIM ? "slim" : "wide";
        return new PlayerSkin(Identifier.fromNamespaceAndPath("minecraft", "textures/entity/player/" + folder + "/" + name + ".png"), model);
    }
}
