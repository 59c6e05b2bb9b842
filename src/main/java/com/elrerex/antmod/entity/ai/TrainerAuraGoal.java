/*
 * Applies a periodic IQ pulse from a trainer to colony ants around it. m_8036_ always returns
 * true. m_8037_ counts cooldown down, then resets it to TRAINER_AURA_PULSE_TICKS and grants
 * TRAINER_AURA_IQ to qualifying ants in a box around the trainer.
 */
package com.elrerex.antmod.entity.ai;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.entity.AbstractColonyAntEntity;
import com.elrerex.antmod.entity.AntDestroyerEntity;
import com.elrerex.antmod.entity.AntTankEntity;
import com.elrerex.antmod.entity.BomberEntity;
import com.elrerex.antmod.entity.QueenEntity;
import com.elrerex.antmod.entity.TrainerEntity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.AABB;

/**
 * Every 40 ticks the trainer grants IQ to up to five nearby colony ants below
 * 100 IQ, at most one of them a heavy specialist.
 */
public class TrainerAuraGoal extends Goal {
    private final TrainerEntity trainer;
    /**
     * Counted down by m_8037_; a grant runs only on a call that finds it at 0.
     */
    private int cooldown;

    public TrainerAuraGoal(TrainerEntity trainer) {
        this.trainer = trainer;
    }

    @Override
    public boolean m_8036_() {
        return true;
    }

    @Override
    public void m_8037_() {
        if (cooldown > 0) { cooldown--; return; }
        // The cooldown is reset before the ServerLevel check, so on any other level the timer
        // still cycles without granting anything.
        cooldown = ColonyConstants.TRAINER_AURA_PULSE_TICKS;
        if (!(trainer.m_9236_() instanceof ServerLevel level)) return;
        // The box reaches TRAINER_AURA_RADIUS each way horizontally but only 2 below and 6 above
        // the trainer's position.
        AABB area = new AABB(
                trainer.m_20185_() - ColonyConstants.TRAINER_AURA_RADIUS, trainer.m_20186_() - 2,
                trainer.m_20189_() - ColonyConstants.TRAINER_AURA_RADIUS,
                trainer.m_20185_() + ColonyConstants.TRAINER_AURA_RADIUS, trainer.m_20186_() + 6,
                trainer.m_20189_() + ColonyConstants.TRAINER_AURA_RADIUS);
        int trained = 0;
        int heavies = 0;
        for (AbstractColonyAntEntity ant : level.m_45976_(AbstractColonyAntEntity.class, area)) {
            // Checked before each candidate, so the loop stops once the limit is reached; a
            // trained heavy uses one of those places.
            if (trained >= ColonyConstants.TRAINER_AURA_MAX_STUDENTS) break;
            if (ant == trainer) continue;
            if (ant instanceof QueenEntity) continue; // queens are never trained
            if (ant.antIq() >= ColonyConstants.ANT_IQ_MAX) continue;
            boolean heavy = ant instanceof AntTankEntity || ant instanceof BomberEntity || ant instanceof AntDestroyerEntity;
            // At most one heavy specialist is trained per pulse.
            if (heavy && heavies >= 1) continue;
            // With candidates tank, bomber, worker in list order, the tank is trained, the bomber
            // skipped and the worker trained. Two places are used, and which heavy is trained
            // depends on list order.
            ant.grantIq(ColonyConstants.TRAINER_AURA_IQ);
            trained++;
            if (heavy) heavies++;
        }
        if (trained > 0) {
            level.m_8767_(ParticleTypes.f_123748_, trainer.m_20185_(), trainer.m_20227_(1.0), trainer.m_20189_(),
                    8, 1.5, 0.6, 1.5, 0.02);
        }
    }
}
