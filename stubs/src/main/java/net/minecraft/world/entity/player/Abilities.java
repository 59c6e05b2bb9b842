// Plain stand-in for net.minecraft.world.entity.player.Abilities (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.entity.player;

public class Abilities {
    /** Creative: items are not used up, and the player cannot be hurt. */
    public boolean f_35937_;
}
