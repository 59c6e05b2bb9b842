// Plain stand-in for net.minecraft.data.worldgen.placement.PlacementUtils (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.data.worldgen.placement;

import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.placement.HeightmapPlacement;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;

public final class PlacementUtils {
    public static final PlacementModifier f_195354_ = HeightmapPlacement.onHeightmap(Heightmap.Types.WORLD_SURFACE);

    private PlacementUtils() {
    }
}
