// Plain stand-in for net.minecraft.world.level.levelgen.placement.BiomeFilter (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.level.levelgen.placement;

import com.google.gson.JsonObject;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;

/** Keeps a position only when the biome there takes this placed feature. */
public class BiomeFilter extends PlacementModifier {
    private static final BiomeFilter INSTANCE = new BiomeFilter();

    public static BiomeFilter m_191561_() {
        return INSTANCE;
    }

    @Override
    public Stream<BlockPos> positions(WorldGenLevel level, RandomSource random, BlockPos pos, Predicate<BlockPos> biome) {
        return biome.test(pos) ? Stream.of(pos) : Stream.empty();
    }

    @Override
    public JsonObject toJson() {
        return typed("minecraft:biome");
    }
}
