// Plain stand-in for net.minecraft.world.level.levelgen.placement.InSquarePlacement (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.level.levelgen.placement;

import com.google.gson.JsonObject;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;

/** Moves the position to a random column of its chunk (the position is the chunk's corner). */
public class InSquarePlacement extends PlacementModifier {
    private static final InSquarePlacement INSTANCE = new InSquarePlacement();

    public static InSquarePlacement m_191715_() {
        return INSTANCE;
    }

    @Override
    public Stream<BlockPos> positions(WorldGenLevel level, RandomSource random, BlockPos pos, Predicate<BlockPos> biome) {
        return Stream.of(pos.m_7918_(random.m_188503_(16), 0, random.m_188503_(16)));
    }

    @Override
    public JsonObject toJson() {
        return typed("minecraft:in_square");
    }
}
