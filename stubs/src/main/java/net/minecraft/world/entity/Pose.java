// Plain stand-in for net.minecraft.world.entity.Pose (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.entity;

public enum Pose {
    STANDING, SWIMMING, CROUCHING
}
