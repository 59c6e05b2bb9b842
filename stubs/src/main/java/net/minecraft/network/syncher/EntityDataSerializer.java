// Plain stand-in for net.minecraft.network.syncher.EntityDataSerializer (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
