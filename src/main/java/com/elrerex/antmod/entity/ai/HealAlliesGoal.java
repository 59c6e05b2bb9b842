/*
 * Heals the nearest wounded colony ant in single-tick bursts: m_8045_ is always false, so each
 * activation runs only m_8056_. m_8036_ first runs down a cooldown, then, on a staggered
 * one-in-ten tick cadence, checks for a damaged ant nearby. If the target is out of reach, m_8056_
 * only starts walking toward it and sets a short cooldown. In reach, it heals the target, with
 * double the amount once the brain's IQ reaches IQ_RESIN_TRIAGE, and then waits
 * HEALER_HEAL_INTERVAL.
 */
package com.elrerex.antmod.entity.ai;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.entity.AbstractColonyAntEntity;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Mends the nearest wounded colony ant; the amount healed doubles once the colony
 * brain's IQ is high enough.
 */
public class HealAlliesGoal extends Goal {

    private static final double HEAL_RANGE = ColonyConstants.HEALER_RANGE;
    /**
     * Squared, so a heal lands only within 3 blocks.
     */
    private static final double REACH_SQR = 3.0 * 3.0;
    private static final float HEAL_AMOUNT = ColonyConstants.HEALER_HEAL_AMOUNT;

    private final AbstractColonyAntEntity ant;
    /**
     * Decremented only inside m_8036_, once per call; while it stays above zero the goal cannot
     * start.
     */
    private int cooldown;

    public HealAlliesGoal(AbstractColonyAntEntity ant) {
        this.ant = ant;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (cooldown > 0) {
            cooldown--;
            return false;
        }
        // Checked after the cooldown, so a finished cooldown can still wait up to 9 more calls for
        // this ant's throttle tick.
        if (!GoalThrottle.ready(ant, 10)) return false;
        return findWounded() != null;
    }

    @Override
    public boolean m_8045_() {
        return false; // one burst of healing per activation
    }

    @Override
    public void m_8056_() {
        // The target is looked up again here rather than stored from m_8036_, so the nearest
        // wounded ant at this moment is the one used.
        LivingEntity target = findWounded();
        Level level = ant.m_9236_();
        if (target == null || !(level instanceof ServerLevel server)) return;
        ant.m_21563_().m_24960_(target, 30.0F, 30.0F);
        // Out of reach, the ant only starts a path toward the target. The 10-tick cooldown then
        // gates the next attempt, which heals if the ant has closed in by then.
        if (ant.m_20280_(target) > REACH_SQR) {
            ant.m_21573_().m_5624_(target, 1.0);
            cooldown = 10;
            return;
        }
        ColonyIntelligenceBrain brain = ant.getHiveBrain();
        // For example, with HEAL_AMOUNT 2 a brain at or above IQ_RESIN_TRIAGE heals 4, and any
        // lower IQ, or no brain at all, heals 2.
        float heal = brain != null && brain.iq()
                >= ColonyConstants.IQ_RESIN_TRIAGE ? HEAL_AMOUNT * 2.0F
                : HEAL_AMOUNT;
        target.m_5634_(heal);
        server.m_8767_(ParticleTypes.f_123750_, target.m_20185_(),
                target.m_20186_() + target.m_20206_() * 0.6, target.m_20189_(), 4, 0.3, 0.3, 0.3, 0.02);
        server.m_5594_(null, target.m_20183_(), SoundEvents.f_11871_,
                SoundSource.NEUTRAL, 0.4F, 1.6F);
        // Only an actual heal sets the full interval; the out-of-reach branch sets just 10.
        cooldown = ColonyConstants.HEALER_HEAL_INTERVAL;
    }

    @Nullable
    private LivingEntity findWounded() {
        Level level = ant.m_9236_();
        if (!(level instanceof ServerLevel server)) return null;
        // Picks the damaged, living colony ant, other than this one, closest to it within 8
        // blocks, ranked by squared distance.
        return server.m_6443_(LivingEntity.class,
                        ant.m_20191_().m_82400_(HEAL_RANGE),
                        target -> target != ant && target instanceof AbstractColonyAntEntity
                                && target.m_6084_()
                                && target.m_21223_() < target.m_21233_()).stream()
                .min(Comparator.comparingDouble(target -> ant.m_20280_(target)))
                .orElse(null);
    }
}
