// Plain stand-in for net.minecraft.world.level.LevelAccessor (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends LevelReader {
    /** Sets the block; flags are accepted. When the state changed (true), the six neighbours get their shape update. */
    boolean m_7731_(BlockPos pos, BlockState state, int flags);

    /** Schedules {@code block}'s tick at {@code pos} after {@code delay} game ticks. */
    void m_186460_(BlockPos pos, Block block, int delay);
}
