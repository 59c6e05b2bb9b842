// Plain stand-in for net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.level.levelgen.feature.configurations;

public interface FeatureConfiguration {
}
