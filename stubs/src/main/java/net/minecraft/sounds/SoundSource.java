// Plain stand-in for net.minecraft.sounds.SoundSource (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.sounds;

public enum SoundSource {
    HOSTILE, NEUTRAL, BLOCKS
}
