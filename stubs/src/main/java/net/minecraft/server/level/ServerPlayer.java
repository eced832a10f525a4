// Stand-in for Minecraft's ServerPlayer: a joined player that receives messages and sounds, and can move and drop items.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection;
    private final MinecraftServer server;
    /** Every system message sent to this player, in order. */
    public final List<Component> messages = new ArrayList<>();
    /** The id of every sound played to this player, in order. */
    public final List<String> sounds = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(server, this);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) level;
    }

    public String name() {
        return getGameProfile().name();
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, name(), server.getPlayerList().isOp(getGameProfile()) ? 4 : 0,
                this::sendSystemMessage);
    }

    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    /** Delivers the message; the player the stand-in client is connected as gets it through the client. */
    public void sendSystemMessage(Component message, boolean overlay) {
        messages.add(message);
        Minecraft client = Minecraft.getInstance();
        if (client.player == this) {
            client.receiveSystemMessage(message, overlay);
        } else {
            server.output.accept("[" + name() + (overlay ? " action bar" : "") + "] " + message.getString());
        }
    }

    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(sound.location().toString());
        server.output.accept("[" + name() + " sound] " + sound.location());
    }

    public void teleportTo(ServerLevel target, double x, double y, double z, Set<?> relatives, float yRot, float xRot, boolean resetCamera) {
        level = target;
        setPos(x, y, z);
        setRot(yRot, xRot);
        server.output.accept("[" + name() + " teleported] " + target.dimension().identifier() + " " + x + " " + y + " " + z);
    }

    /** Throws the stack on the ground at the player's feet. */
    public ItemEntity drop(ItemStack stack) {
        ItemEntity item = new ItemEntity(level(), getX(), getY(), getZ(), stack);
        level().addFreshEntity(item);
        return item;
    }
}
