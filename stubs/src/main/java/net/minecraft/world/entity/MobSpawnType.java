// Plain stand-in for net.minecraft.world.entity.MobSpawnType (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.entity;

public enum MobSpawnType {
    NATURAL, CHUNK_GENERATION, SPAWNER, STRUCTURE, BREEDING, EVENT, SPAWN_EGG, COMMAND
}
