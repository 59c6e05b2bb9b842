// Plain stand-in for net.minecraft.world.level.levelgen.placement.HeightmapPlacement (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.level.levelgen.placement;

import com.google.gson.JsonObject;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.Heightmap;

/** Sets y to the level's height of the given heightmap at the column; drops columns with nothing in them. */
public class HeightmapPlacement extends PlacementModifier {
    private final Heightmap.Types heightmap;

    private HeightmapPlacement(Heightmap.Types heightmap) {
        this.heightmap = heightmap;
    }

    public static HeightmapPlacement onHeightmap(Heightmap.Types heightmap) {
        return new HeightmapPlacement(heightmap);
    }

    @Override
    public Stream<BlockPos> positions(WorldGenLevel level, RandomSource random, BlockPos pos, Predicate<BlockPos> biome) {
        int y = level.m_6924_(heightmap, pos.m_123341_(), pos.m_123343_());
        return y > level.m_141937_() ? Stream.of(new BlockPos(pos.m_123341_(), y, pos.m_123343_())) : Stream.empty();
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = typed("minecraft:heightmap");
        json.addProperty("heightmap", heightmap.name());
        return json;
    }
}
