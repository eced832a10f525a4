package net.teldania.modtools.util;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/** Plays the configured notification sounds on the server. */
public final class ModToolsSounds {
    /** Plays a sound registry id to every online player. Invalid ids are ignored. */
    public static void playToAll(PlayerList playerList, String soundId) {
        // tryParse gives null for a malformed id, and getValue gives null for a well-formed id
        // that is not in the sound registry; both are ignored quietly.
        Identifier id = Identifier.tryParse(soundId);
        SoundEvent sound = id == null ? null : BuiltInRegistries.SOUND_EVENT.getValue(id);
        if (sound == null) return;
        for (ServerPlayer player : playerList.getPlayers()) {
            player.playNotifySound(sound, SoundSource.MASTER, 1.0F, 1.0F);
        }
    }

    private ModToolsSounds() {}
}
