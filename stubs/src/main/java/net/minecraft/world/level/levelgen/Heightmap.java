// Plain stand-in for net.minecraft.world.level.levelgen.Heightmap (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE_WG, WORLD_SURFACE, OCEAN_FLOOR_WG, OCEAN_FLOOR, MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES;

        /** Whether a (non-air) block counts as the top of the column for this heightmap. */
        public boolean matches(BlockState state, BlockGetter level, BlockPos pos) {
            if (this == WORLD_SURFACE || this == WORLD_SURFACE_WG) return !state.m_60795_();
            boolean solid = !state.m_60812_(level, pos).m_83281_();
            if (this == OCEAN_FLOOR || this == OCEAN_FLOOR_WG) return solid;
            return (solid || !state.m_60819_().m_76178_()) && (this == MOTION_BLOCKING || !state.m_204336_(BlockTags.f_13035_));
        }
    }
}
