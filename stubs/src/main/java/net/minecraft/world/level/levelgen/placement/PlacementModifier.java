// Plain stand-in for net.minecraft.world.level.levelgen.placement.PlacementModifier (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.level.levelgen.placement;

import com.google.gson.JsonObject;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;

public abstract class PlacementModifier {
    /** The positions this modifier turns {@code pos} into; {@code biome} tells whether a position's biome takes the feature. */
    public abstract Stream<BlockPos> positions(WorldGenLevel level, RandomSource random, BlockPos pos, Predicate<BlockPos> biome);

    /** The datapack JSON form, {"type": ..., fields}. */
    public abstract JsonObject toJson();

    static JsonObject typed(String type) {
        JsonObject json = new JsonObject();
        json.addProperty("type", type);
        return json;
    }
}
