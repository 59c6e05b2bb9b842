// Plain stand-in for net.minecraft.core.particles.BlockParticleOption (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

public record BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) implements ParticleOptions {
}
