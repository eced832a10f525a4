package net.teldania.modtools.moderation;

import com.mojang.authlib.GameProfile;

import java.util.Optional;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Resolves a player name to the profile of a player the server knows. */
public final class PlayerLookup {

    /**
     * Online players come first, then the server's profile cache of players who joined before.
     * Both ignore case and give the canonical name. Runs on the server thread and never touches
     * the database.
     */
    public static Optional<GameProfile> resolve(MinecraftServer server, String name) {
        ServerPlayer online = server.getPlayerList().getPlayerByName(name);
        if (online != null) {
            return Optional.of(online.getGameProfile());
        }
        return server.getProfileCache().get(name);
    }

    private PlayerLookup() {
    }
}
