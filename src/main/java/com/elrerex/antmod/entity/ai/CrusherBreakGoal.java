/*
 * Periodically breaks the block just ahead of a colony ant while the entity returned by
 * ant.m_5448_() is present and m_6084_() is true. m_8037_ counts calls in work. Every
 * ColonyConstants.CRUSHER_BREAK_TICKS calls it takes the block at the point 1.6 units along
 * ant.m_20154_() from ant.m_146892_(). It skips colony structure blocks and anything isBreakable
 * refuses, then emits particles, plays a sound and breaks the block with the drop flag false.
 */
package com.elrerex.antmod.entity.ai;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.entity.AbstractColonyAntEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Crushers break the non-structure block in front of them (hardness up to ~50) while they have a
 * living target.
 */
public class CrusherBreakGoal extends Goal {

    private final AbstractColonyAntEntity ant;
    /**
     * Counts m_8037_ calls since the last break attempt. It resets to 0 in m_8056_ and after every
     * attempt, whether or not a block actually broke.
     */
    private int work;

    public CrusherBreakGoal(AbstractColonyAntEntity ant) {
        this.ant = ant;
        m_7021_(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        return ant.m_5448_() != null && ant.m_5448_().m_6084_();
    }

    @Override
    public boolean m_8045_() {
        return m_8036_();
    }

    @Override
    public void m_8056_() {
        work = 0;
    }

    @Override
    public void m_8037_() {
        if (!(ant.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // With the pre-increment, a limit of 20 makes the attempt happen on the 20th call.
        if (++work < ColonyConstants.CRUSHER_BREAK_TICKS) {
            return;
        }
        work = 0;
        BlockPos pos = BlockPos.m_274446_(ant.m_146892_().m_82549_(ant.m_20154_().m_82490_(1.6D)));
        ColonyIntelligenceBrain brain = ant.getHiveBrain();
        // With a null brain the structure check is skipped, so any block isBreakable accepts can
        // go.
        if (brain != null && brain.isColonyStructureBlock(level, pos)) {
            return;
        }
        BlockState state = level.m_8055_(pos);
        if (!isBreakable(level, pos, state)) {
            return;
        }
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, state), pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                12, 0.3D, 0.3D, 0.3D, 0.05D);
        level.m_5594_(null, pos, SoundEvents.f_12442_, SoundSource.HOSTILE, 0.7F, 0.7F);
        level.m_46953_(pos, false, ant);
    }

    private boolean isBreakable(ServerLevel level, BlockPos pos, BlockState state) {
        if (state.m_60795_()) {
            return false;
        }
        float hardness = state.m_60800_(level, pos);
        // A negative value is refused. A block whose value exactly equals CRUSHER_MAX_TUFFNESS
        // still breaks.
        return hardness >= 0.0F && hardness <= ColonyConstants.CRUSHER_MAX_TUFFNESS;
    }
}
