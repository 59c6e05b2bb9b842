/*
 * Chases and bites prey for a colony ant while the brain reports no siege. m_8036_ keeps a live
 * prey target already set on the ant if it lies within SEARCH_RANGE; otherwise it asks the colony
 * brain for the nearest harvest target, but only on throttled ticks. m_8045_ holds on until the
 * target dies or strays past the chase ceiling. Meanwhile m_8037_ either renews the path toward
 * the target or stands still and bites on a cooldown.
 */
package com.elrerex.antmod.entity.ai;

import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.combat.CombatTargets;
import com.elrerex.antmod.entity.AbstractColonyAntEntity;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Ants hunt prey, either their assigned target or one the colony brain picks. */
public class HarvestBiomassGoal extends Goal {

    private static final double SEARCH_RANGE = 24.0;
    private static final double ATTACK_REACH = 2.0;
    /**
     * Squared, so the chase ends beyond 32 blocks; this is wider than the 24-block search, so a
     * target found near the edge of the search is not dropped at once.
     */
    private static final double CHASE_CEILING_SQR = 32.0 * 32.0;
    private static final int ATTACK_COOLDOWN = 20;

    private final AbstractColonyAntEntity ant;
    @Nullable private LivingEntity target;
    private int attackCooldown;
    /**
     * Counts down in m_8037_ while out of reach; because m_8056_ sets it to 0, the first tick of a
     * chase requests a path straight away.
     */
    private int repathCooldown;

    public HarvestBiomassGoal(AbstractColonyAntEntity ant) {
        this.ant = ant;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // Targets are only chosen on the server; the pattern match also binds the level that the
        // brain search needs.
        if (ant.m_9236_().m_5776_() || !(ant.m_9236_() instanceof ServerLevel server)) {
            return false;
        }
        ColonyIntelligenceBrain brain = ant.getHiveBrain();
        if (brain == null || brain.siegeActive()) return false;
        // Prefer a prey target the ant already has, as long as it is within search range.
        LivingEntity ordered = ant.m_5448_();
        if (ordered != null && ordered.m_6084_()
                && CombatTargets.isPrey(ant, ordered)
                && ant.m_20280_(ordered) <= SEARCH_RANGE * SEARCH_RANGE) {
            target = ordered;
            return true;
        }
        // The brain search runs only when GoalThrottle passes, on one tick in five per ant,
        // staggered by entity id, so many ants do not all scan on the same tick.
        if (!GoalThrottle.ready(ant, 5)) return false;
        target = brain.nearestHarvestTarget(server, ant, SEARCH_RANGE);
        return target != null;
    }

    @Override
    public boolean m_8045_() {
        return target != null && target.m_6084_()
                && !ant.m_9236_().m_5776_()
                && ant.m_20280_(target) <= CHASE_CEILING_SQR;
    }

    @Override
    public void m_8056_() {
        // The first bite comes 10 ticks after reaching the target, half the regular 20-tick gap.
        attackCooldown = 10;
        repathCooldown = 0;
    }

    @Override
    public void m_8041_() {
        // Clearing the target and the path leaves no stale chase behind for the next activation.
        target = null;
        ant.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        LivingEntity victim = target;
        if (victim == null) return;
        ant.m_21563_().m_24960_(victim, 30.0F, 30.0F);
        // It bites within ATTACK_REACH (2 blocks) plus half its own width. Farther away, the path
        // is renewed at most every 20 ticks.
        double reach = ATTACK_REACH + ant.m_20205_() / 2.0;
        if (ant.m_20280_(victim) > reach * reach) {
            if (--repathCooldown <= 0) {
                repathCooldown = 20;
                ant.travelTo(victim.m_20182_(), 1.1);
            }
        } else {
            ant.m_21573_().m_26573_();
            // The cooldown is reset before the bite, so the next one waits 20 ticks whatever the
            // bite does.
            if (--attackCooldown <= 0) {
                attackCooldown = ATTACK_COOLDOWN;
                ant.m_7327_(victim);
            }
        }
    }
}
