// Plain stand-in for net.minecraft.world.level.block.CropBlock (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Wheat-like crop: age 0..7, grows on random ticks (faster on moist farmland) and by bone meal. */
public class CropBlock extends Block implements BonemealableBlock {
    public static final IntegerProperty AGE = IntegerProperty.m_61631_("age", 0, 7);

    public CropBlock(Properties properties) { super(properties); }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(AGE); }

    public boolean m_52307_(BlockState state) { return state.m_61143_(AGE) >= 7; }

    @Override public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (m_52307_(state)) return;
        BlockState soil = level.m_8055_(pos.m_7495_());
        boolean moist = soil.m_60713_(Blocks.f_50093_) && soil.m_61143_(FarmBlock.f_53243_) > 0;
        // The game's chance also needs light and weighs the farmland and crops around; here it is
        // just 1 in 3 on moist farmland, else 1 in 8.
        if (random.m_188503_(moist ? 3 : 8) == 0) level.m_7731_(pos, state.m_61124_(AGE, state.m_61143_(AGE) + 1), 2);
    }

    @Override public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) { return !m_52307_(state); }

    @Override public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        int age = Math.min(7, state.m_61143_(AGE) + 2 + random.m_188503_(4));
        level.m_7731_(pos, state.m_61124_(AGE, age), 2);
    }

    /** Seeds always; the grown crop as well once mature. */
    @Override public List<ItemStack> getDrops(BlockState state) {
        List<ItemStack> drops = new ArrayList<>();
        if (m_52307_(state)) drops.add(new ItemStack(Items.f_42405_));
        // One seed only, where the game can add extra seeds from a mature crop.
        drops.add(new ItemStack(Items.f_42404_));
        return drops;
    }
}
