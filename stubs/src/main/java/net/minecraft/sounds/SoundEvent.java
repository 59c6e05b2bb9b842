// Plain stand-in for net.minecraft.sounds.SoundEvent (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.sounds;

/** Sounds are never played headless; a sound is only an identity. */
public class SoundEvent {
}
