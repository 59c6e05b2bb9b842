// Plain stand-in for net.minecraft.world.level.block.LiquidBlock (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

/** Water or lava: level 0 is the source, 1..7 flowing (lower amount each step), 8..15 falling. */
public class LiquidBlock extends Block {
    public static final IntegerProperty LEVEL = IntegerProperty.m_61631_("level", 0, 15);
    private final FluidState[] fluidStates = new FluidState[16];

    public LiquidBlock(Fluid source, Properties properties) {
        super(properties);
        fluidStates[0] = source.defaultFluidState();
        for (int level = 1; level < 16; level++) fluidStates[level] = new FluidState(source.flowing(), level < 8 ? 8 - level : 8);
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(LEVEL); }

    @Override public FluidState fluidState(BlockState state) { return fluidStates[state.m_61143_(LEVEL)]; }
}
