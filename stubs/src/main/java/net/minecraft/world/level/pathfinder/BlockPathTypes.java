// Plain stand-in for net.minecraft.world.level.pathfinder.BlockPathTypes (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.level.pathfinder;

public enum BlockPathTypes {
    WATER, WATER_BORDER, LAVA
}
