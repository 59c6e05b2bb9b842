/*
 * World-generation feature that tries up to eight randomly offset columns near the origin and sets
 * at most one starter nest block per call. A column must lie in a colony biome, pass the floor
 * fluid, space and tag tests, have no fluid from the floor down to the target, and offer a target
 * block that passes the final check. The SITE_CHANCE roll comes last. The method returns true only
 * when a block is set.
 */
package com.elrerex.antmod.world;

import com.elrerex.antmod.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Places a starter nest block 28-30 blocks below a dry, open surface in a colony biome, provided
 * the column down to it holds no fluid and the target block is solid and not bedrock.
 */
public class StarterNestFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * Rolled only after every terrain test passes; a failed roll rejects that column, but the loop
     * keeps sampling others, so one call can roll several times.
     */
    private static final float SITE_CHANCE = 0.05F;
    private static final int DEPTH_VARIANCE = 3;

    public StarterNestFeature() {
        super(NoneFeatureConfiguration.f_67815_);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.m_159774_();
        RandomSource random = context.m_225041_();
        BlockPos origin = context.m_159777_();
        for (int attempt = 0; attempt < 8; attempt++) {
            BlockPos column = origin.m_7918_(random.m_188503_(9) - 4, 0, random.m_188503_(9) - 4);
            BlockPos surface = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column);
            if (!ColonyBiomes.isColonyBiome(level, surface)) continue;
            // The floor is the block below the heightmap position; both its fluid state and its
            // tags are tested.
            BlockPos floorPos = surface.m_7495_();
            BlockState floor = level.m_8055_(floorPos);
            if (!level.m_6425_(floorPos).m_76178_()) continue;
            if (!level.m_46859_(surface) || !level.m_46859_(surface.m_7494_())) continue;
            if (!floor.m_204336_(BlockTags.f_144274_) && !floor.m_204336_(BlockTags.f_13061_)) continue;

            int depth = 28 + random.m_188503_(DEPTH_VARIANCE);
            BlockPos nestTop = surface.m_6625_(depth);
            // The column down to the nest must be free of fluid.
            boolean dry = true;
            // down runs from 1 to depth inclusive, so with depth 29 the cells from surface-1
            // through surface-29 are checked, including the floor again and the nest cell itself.
            for (int down = 1; down <= depth; down++) {
                BlockPos cell = surface.m_6625_(down);
                if (!level.m_6425_(cell).m_76178_()) {
                    dry = false;
                    break;
                }
            }
            if (!dry) continue;
            if (level.m_46859_(nestTop) || level.m_8055_(nestTop).m_60713_(Blocks.f_50752_)) continue;
            if (random.m_188501_() > SITE_CHANCE) continue;

            // Returning right after placement limits each call to a single nest.
            level.m_7731_(nestTop, ModBlocks.STARTER_NEST.get().m_49966_(), 3);
            return true;
        }
        return false;
    }
}
