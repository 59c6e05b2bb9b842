// Plain stand-in for net.minecraft.world.level.block.GrassBlock (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

/** Grass block: bone meal sprouts grass (now and then a flower) on nearby grass blocks with air above. */
public class GrassBlock extends Block implements BonemealableBlock {
    public GrassBlock(Properties properties) { super(properties); }

    @Override public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        return level.m_8055_(pos.m_7494_()).m_60795_();
    }

    @Override public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        for (int i = 0; i < 32; i++) {
            BlockPos p = pos.m_7918_(random.m_188503_(7) - 3, random.m_188503_(3) - 1, random.m_188503_(7) - 3);
            if (!level.m_8055_(p).m_60713_(this) || !level.m_8055_(p.m_7494_()).m_60795_()) continue;
            Block plant = random.m_188503_(8) == 0 ? (random.m_188499_() ? Blocks.DANDELION : Blocks.POPPY) : Blocks.f_50034_;
            level.m_7731_(p.m_7494_(), plant.m_49966_(), 3);
        }
    }
}
