package com.elrerex.antmod.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;

/**
 * A full block of packed frass that plasterers build into walls, barricades and bridges.
 */
public class FrassWallBlock extends Block {
    public FrassWallBlock(Properties properties) { super(properties); }

    public static Properties frassProperties() {
        return Properties.m_284310_().m_60913_(1.5F, 6.0F).m_60918_(SoundType.f_56739_);
    }

    /**
     * Whether a wall can be set at {@code pos} now. A cell filled by a non-replaceable block never
     * can; a replaceable cell can once it is dry and has a colliding block beside or below it, so a
     * bridge deck grows out over water from its bank, one placed cell at a time.
     */
    public static boolean canPlaceAt(ServerLevel level, BlockPos pos) {
        if (!level.m_46749_(pos) || !level.m_8055_(pos).m_247087_() || !level.m_6425_(pos).m_76178_()) {
            return false;
        }
        for (Direction direction : Direction.values()) {
            BlockPos side = pos.m_121945_(direction);
            if (direction != Direction.UP && level.m_46749_(side)
                    && !level.m_8055_(side).m_60812_(level, side).m_83281_()) {
                return true;
            }
        }
        return false;
    }
}
