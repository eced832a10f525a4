// Stand-in for Minecraft's PlayerList: the online players, the operators, joining and leaving.
package net.minecraft.server.players;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Operators are a bare uuid set, and joining and leaving also update the client's connection,
 * which the real list never touches.
 */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final Set<UUID> operators = new HashSet<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID uuid) {
        return players.stream().filter(player -> player.getUUID().equals(uuid)).findFirst().orElse(null);
    }

    public ServerPlayer getPlayerByName(String name) {
        return players.stream().filter(player -> player.name().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** Logs the player in: the profile cache remembers them and PlayerLoggedInEvent is posted. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        server.getProfileCache().add(player.getGameProfile());
        if (Minecraft.getInstance().getConnection() != null) {
            Minecraft.getInstance().getConnection().addPlayer(player.getGameProfile());
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Logs the player out and posts PlayerLoggedOutEvent. */
    public void remove(ServerPlayer player) {
        if (players.remove(player)) {
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
            Minecraft client = Minecraft.getInstance();
            if (client.player == player) {
                client.disconnect();
            } else if (client.getConnection() != null) {
                client.getConnection().removePlayer(player.getUUID());
            }
        }
    }

    /**
     * The real list stores an entry with the operator permission level and updates that player's
     * permission if online; this only records the uuid.
     */
    public void op(GameProfile profile) {
        operators.add(profile.id());
    }

    public boolean isOp(GameProfile profile) {
        return operators.contains(profile.id());
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        server.output.accept("[broadcast" + (overlay ? " action bar" : "") + "] " + message.getString());
        for (ServerPlayer player : players) {
            player.sendSystemMessage(message, overlay);
        }
    }
}
