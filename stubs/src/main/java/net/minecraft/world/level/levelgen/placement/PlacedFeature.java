// Plain stand-in for net.minecraft.world.level.levelgen.placement.PlacedFeature (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.level.levelgen.placement;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public record PlacedFeature(Holder<ConfiguredFeature<?, ?>> feature, List<PlacementModifier> placement) {
    /**
     * Applies the modifiers in order to the chunk's corner, then places the configured feature at each
     * resulting position; {@code biome} says whether the biome at a position takes this feature (for BiomeFilter).
     * True when anything was placed.
     */
    public boolean placeInChunk(WorldGenLevel level, RandomSource random, ChunkPos chunk, Predicate<BlockPos> biome) {
        Stream<BlockPos> positions = Stream.of(new BlockPos(chunk.f_45578_ << 4, level.m_141937_(), chunk.f_45579_ << 4));
        for (PlacementModifier modifier : placement) positions = positions.flatMap(p -> modifier.positions(level, random, p, biome));
        boolean placed = false;
        for (BlockPos pos : positions.toList()) placed |= feature.value().place(level, random, pos);
        return placed;
    }
}
