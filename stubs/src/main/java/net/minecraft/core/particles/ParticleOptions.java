// Plain stand-in for net.minecraft.core.particles.ParticleOptions (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
