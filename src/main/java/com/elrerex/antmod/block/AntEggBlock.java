package com.elrerex.antmod.block;

import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.brain.ColonyRegistry;
import com.elrerex.antmod.entity.AntLarvaEntity;
import com.elrerex.antmod.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A clutch of 1 to 20 eggs laid by the colony brain. On a random tick one egg hatches into an
 * unbonded larva, which adopts the nearest settled colony the way all brood does; the block is
 * removed with its last egg.
 */
public class AntEggBlock extends Block {
    public static final IntegerProperty EGGS = IntegerProperty.m_61631_("eggs", 1, 20);
    /**
     * A low clutch that still collides, so a full block is a floor the brain can lay the next
     * clutch on.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(1.0D, 0.0D, 1.0D, 15.0D, 8.0D, 15.0D);
    /** Same search radius brood uses when it adopts a colony. */
    private static final double COLONY_RANGE = 96.0D;

    public AntEggBlock(Properties properties) {
        super(properties);
        this.m_49959_(this.m_49965_().m_61090_().m_61124_(EGGS, 1));
    }

    public static Properties eggProperties() {
        return Properties.m_284310_().m_60913_(0.5F, 0.5F).m_60977_();
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(EGGS);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    /**
     * A block gets a random tick about every 1365 game ticks, close to the brain's 1200-tick
     * laying cadence. Dry eggs skip one tick in four, so moist eggs hatch in about 75% of the dry
     * time, as the brain's hatch delay does.
     */
    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!isMoist(level, pos) && random.m_188503_(4) == 0) return;
        AntLarvaEntity larva = ModEntities.ANT_LARVA.get().m_20615_(level);
        if (larva == null) return;
        larva.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D,
                random.m_188501_() * 360.0F, 0.0F);
        larva.m_6518_(level, level.m_6436_(pos), MobSpawnType.BREEDING, null, null);
        // An egg is used up only once its larva is in the level.
        if (!level.m_7967_(larva)) return;
        int eggs = state.m_61143_(EGGS);
        level.m_7731_(pos, eggs > 1 ? state.m_61124_(EGGS, eggs - 1) : Blocks.f_50016_.m_49966_(), 3);
    }

    private static boolean isMoist(ServerLevel level, BlockPos pos) {
        ColonyIntelligenceBrain brain = ColonyRegistry.get(level).nearestSettled(
                level.m_46472_(), Vec3.m_82512_(pos), COLONY_RANGE);
        return brain != null && brain.broodMoistureTicks(level.m_46467_()) > 0L;
    }
}
