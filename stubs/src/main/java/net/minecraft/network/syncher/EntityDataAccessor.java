// Plain stand-in for net.minecraft.network.syncher.EntityDataAccessor (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
