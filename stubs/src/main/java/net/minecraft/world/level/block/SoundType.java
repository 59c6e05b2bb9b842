// Plain stand-in for net.minecraft.world.level.block.SoundType (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType STONE = new SoundType();
    public static final SoundType f_56739_ = new SoundType();

    private final SoundEvent breakSound = new SoundEvent(), placeSound = new SoundEvent();

    public SoundEvent m_56775_() { return breakSound; }
    public SoundEvent m_56777_() { return placeSound; }
}
