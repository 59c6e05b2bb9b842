// Plain stand-in for net.minecraft.world.entity.monster.Enemy (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.entity.monster;

/** Marker of hostile mobs. */
public interface Enemy {
}
