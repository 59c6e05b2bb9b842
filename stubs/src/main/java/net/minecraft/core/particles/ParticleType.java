// Plain stand-in for net.minecraft.core.particles.ParticleType (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.core.particles;

/** Particles are never shown headless; a type is only an identity. */
public class ParticleType<T extends ParticleOptions> {
}
