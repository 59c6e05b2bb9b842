// Plain stand-in for net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.level.levelgen.feature.configurations;

import com.mojang.serialization.Codec;

public class NoneFeatureConfiguration implements FeatureConfiguration {
    public static final NoneFeatureConfiguration f_67816_ = new NoneFeatureConfiguration();
    public static final Codec<NoneFeatureConfiguration> f_67815_ = Codec.unit(f_67816_);
}
