package com.elrerex.antmod.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A low heap of frass pellets at the colony's refuse site. It collides and is not replaceable,
 * so haulers stack the next pile on top of it.
 */
public class RefusePileBlock extends Block {
    private static final VoxelShape SHAPE = Block.m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 8.0D, 16.0D);

    public RefusePileBlock(Properties properties) { super(properties); }

    public static Properties refuseProperties() {
        return Properties.m_284310_().m_60978_(0.6F).m_60918_(SoundType.f_56739_);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }
}
