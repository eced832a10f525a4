// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SimpleSoundInstance: a one-shot sound with volume and pitch.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    private final Identifier identifier;
    private final float volume;
    private final float pitch;

    public SimpleSoundInstance(Identifier identifier, float volume, float pitch) {
        this.identifier = identifier;
        this.volume = volume;
        this.pitch = pitch;
    }

    /** A menu sound: not positioned, at a quarter volume. */
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) {
        return new SimpleSoundInstance(sound.location(), 0.25F, pitch);
    }

    @Override
    public String toString() {
        return "SimpleSoundInstance[" + identifier + ", volume=" + volume + ", pitch=" + pitch + "]";
    }
}
