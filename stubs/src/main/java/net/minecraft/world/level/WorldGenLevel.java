// Plain stand-in for net.minecraft.world.level.WorldGenLevel (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
}
