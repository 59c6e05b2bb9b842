package com.elrerex.antmod.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Biome checks for colonies, backed by the {@code colony_biomes} biome tag.
 */
public final class ColonyBiomes {
    /**
     * Membership comes entirely from data files. If the tag is empty or missing, every check here
     * returns false.
     */
    public static final TagKey<Biome> COLONY_BIOMES = TagKey.m_203882_(Registries.f_256952_,
            new ResourceLocation("elrerex_ant_mod", "colony_biomes"));

    private ColonyBiomes() {
    }

    /** Whether the biome at this position is in the colony biome tag. */
    public static boolean isColonyBiome(LevelReader level, BlockPos pos) {
        return level.m_204166_(pos).m_203656_(COLONY_BIOMES);
    }

    public static boolean isColonyBiome(Holder<Biome> biome) {
        return biome.m_203656_(COLONY_BIOMES);
    }

    /** Checks the biome at the surface of the column above the given position. */
    public static boolean isColonyBiomeAtSurface(LevelReader level, BlockPos pos) {
        // The heightmap skips leaves. A position deep underground is judged by the biome at the
        // top of its column, not by a cave biome at its own depth.
        return isColonyBiome(level, level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos));
    }
}
