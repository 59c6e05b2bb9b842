// Plain stand-in for net.minecraft.core.particles.ItemParticleOption (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.core.particles;

import net.minecraft.world.item.ItemStack;

public record ItemParticleOption(ParticleType<ItemParticleOption> type, ItemStack stack) implements ParticleOptions {
}
