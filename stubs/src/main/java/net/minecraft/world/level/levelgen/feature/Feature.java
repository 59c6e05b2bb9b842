// Plain stand-in for net.minecraft.world.level.levelgen.feature.Feature (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public abstract class Feature<FC extends FeatureConfiguration> {
    public Feature(Codec<FC> codec) {
    }

    /** Places the feature; called per placement during chunk generation and by /place feature. */
    public abstract boolean m_142674_(FeaturePlaceContext<FC> context);
}
