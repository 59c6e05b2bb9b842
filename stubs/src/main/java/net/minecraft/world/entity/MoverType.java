// Plain stand-in for net.minecraft.world.entity.MoverType (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.entity;

public enum MoverType {
    SELF, PLAYER, PISTON
}
