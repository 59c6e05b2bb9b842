// Plain stand-in for net.minecraft.world.entity.MobCategory (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER, CREATURE, WATER_CREATURE, MISC
}
