// Plain stand-in for net.minecraft.world.level.biome.Biome (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.level.biome;

/** A biome is only an id and its tags here (held in the server's BIOME registry). */
public final class Biome {
}
