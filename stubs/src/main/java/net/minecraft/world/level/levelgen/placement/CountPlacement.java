// Plain stand-in for net.minecraft.world.level.levelgen.placement.CountPlacement (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.level.levelgen.placement;

import com.google.gson.JsonObject;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;

public class CountPlacement extends PlacementModifier {
    private final int count;

    private CountPlacement(int count) {
        this.count = count;
    }

    public static CountPlacement m_191628_(int count) {
        return new CountPlacement(count);
    }

    @Override
    public Stream<BlockPos> positions(WorldGenLevel level, RandomSource random, BlockPos pos, Predicate<BlockPos> biome) {
        // A negative count makes limit throw here; vanilla's IntStream.range over it just yields
        // nothing.
        return Stream.generate(() -> pos).limit(count);
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = typed("minecraft:count");
        json.addProperty("count", count);
        return json;
    }
}
