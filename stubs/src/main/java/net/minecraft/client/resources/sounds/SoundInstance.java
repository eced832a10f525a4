// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SoundInstance: a sound to be played by the client.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
}
