package com.elrerex.antmod.block;

import com.elrerex.antmod.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * The thin trail stain ants leave on the faces of the blocks they walk past. It lives in the open
 * cell in front of each stained face, with one flag per direction naming the neighbour it clings
 * to (DOWN is the floor below). It has no collision and is replaceable, so the cell stays open.
 */
public class AphaenogasterTrailStainBlock extends Block {
    /** Indexed by Direction ordinal. */
    private static final BooleanProperty[] FACES = new BooleanProperty[6];

    static {
        for (Direction direction : Direction.values()) {
            FACES[direction.ordinal()] = BooleanProperty.m_61465_(direction.m_122433_());
        }
    }

    public AphaenogasterTrailStainBlock(Properties properties) {
        super(properties);
        BlockState state = this.m_49965_().m_61090_();
        for (BooleanProperty face : FACES) state = state.m_61124_(face, false);
        this.m_49959_(state);
    }

    public static Properties trailProperties() {
        return Properties.m_284310_().m_60910_().m_60966_().m_280170_();
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACES);
    }

    /** Drops the face toward a neighbour that no longer holds it (fails m_60804_); with no face left, air. */
    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbour, LevelAccessor level,
                              BlockPos pos, BlockPos neighbourPos) {
        BooleanProperty side = FACES[direction.ordinal()];
        if (!state.m_61143_(side) || neighbour.m_60804_(level, neighbourPos)) return state;
        BlockState left = state.m_61124_(side, false);
        for (BooleanProperty face : FACES) if (left.m_61143_(face)) return left;
        return Blocks.f_50016_.m_49966_();
    }

    /**
     * Stains the {@code face} side of {@code support}: the cell it looks into gets (or keeps) a
     * stain clinging back toward the support. Nothing happens unless that cell is air or stain.
     */
    public static void stampFace(ServerLevel level, BlockPos support, Direction face) {
        BlockPos cell = support.m_121945_(face);
        if (!level.m_46749_(cell)) return;
        Block stain = ModBlocks.PICEA_TRAIL_STAIN.get();
        BlockState here = level.m_8055_(cell);
        boolean stained = here.m_60713_(stain);
        if (!stained && !here.m_60795_()) return;
        BooleanProperty side = FACES[face.m_122424_().ordinal()];
        if (stained && here.m_61143_(side)) return;
        level.m_7731_(cell, (stained ? here : stain.m_49966_()).m_61124_(side, true), 3);
    }
}
