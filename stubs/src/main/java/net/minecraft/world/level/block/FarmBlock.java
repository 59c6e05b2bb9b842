// Plain stand-in for net.minecraft.world.level.block.FarmBlock (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Farmland: wet (7) with water within 4 blocks, else dries a step per random tick, then turns to dirt unless a crop holds it. */
public class FarmBlock extends Block {
    public static final IntegerProperty f_53243_ = IntegerProperty.m_61631_("moisture", 0, 7);
    private static final VoxelShape SHAPE = m_49796_(0, 0, 0, 16, 15, 16);

    public FarmBlock(Properties properties) { super(properties); }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_53243_); }

    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return SHAPE; }

    @Override public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int moisture = state.m_61143_(f_53243_);
        // Rain above does not keep the soil wet here, as it does in the game.
        if (waterNear(level, pos)) {
            if (moisture < 7) level.m_7731_(pos, state.m_61124_(f_53243_, 7), 2);
        } else if (moisture > 0) {
            level.m_7731_(pos, state.m_61124_(f_53243_, moisture - 1), 2);
        } else if (!(level.m_8055_(pos.m_7494_()).m_60734_() instanceof CropBlock)) {
            level.m_7731_(pos, Blocks.f_50493_.m_49966_(), 3);
        }
    }

    private static boolean waterNear(ServerLevel level, BlockPos pos) {
        for (BlockPos p : BlockPos.m_121940_(pos.m_7918_(-4, 0, -4), pos.m_7918_(4, 1, 4)))
            if (level.m_6425_(p).m_205070_(FluidTags.f_13131_)) return true;
        return false;
    }
}
