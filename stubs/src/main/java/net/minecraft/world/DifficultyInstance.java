// Plain stand-in for net.minecraft.world.DifficultyInstance (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world;

public class DifficultyInstance {
}
