/*
 * Sends a soldier to bite one entity the hive brain has not catalogued, then reports it to the
 * brain once per run. m_8036_ asks the brain for the nearest uncatalogued entity within the sample
 * range and stores it. m_8037_ walks to within 2 blocks, then stops and bites when the attack
 * cooldown runs out, classifies the specimen and sets sampled. The sampled flag makes m_8045_
 * false, so each run ends after one bite. It ends earlier if the specimen dies or gets more than
 * 64 blocks away.
 */
package com.elrerex.antmod.entity.ai;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.entity.SoldierEntity;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

import org.jetbrains.annotations.Nullable;

/**
 * Closes on the nearest uncatalogued entity, bites it once and has the hive
 * brain classify it. Only runs while the colony is not under siege.
 */
public class SampleIntelGoal extends Goal {

    private static final double SEARCH_RANGE = ColonyConstants.SAMPLE_RANGE;
    private static final double ATTACK_REACH_SQR = 2.0 * 2.0;
    /** Give up on a specimen that gets this far from the soldier. */
    private static final double CHASE_CEILING_SQR = 64.0 * 64.0;
    /** Ticks before the next bite. */
    private static final int ATTACK_COOLDOWN = 20;

    private final SoldierEntity soldier;
    @Nullable
    private LivingEntity target;
    private int attackCooldown;
    private int repathCooldown;
    /**
     * This is cleared in m_8056_ and set after the first bite, and m_8045_ stops the goal once it
     * is true.
     */
    private boolean sampled;

    public SampleIntelGoal(SoldierEntity soldier) {
        this.soldier = soldier;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (this.soldier.m_9236_().m_5776_() || !(this.soldier.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        ColonyIntelligenceBrain brain = this.soldier.getHiveBrain();
        // Siege is checked only here. m_8045_ does not test it, so a siege that starts mid-chase
        // does not end the goal.
        if (brain == null || brain.siegeActive()) {
            return false;
        }
        if (!GoalThrottle.ready(this.soldier, 10)) {
            return false;
        }
        // The target is stored here, so m_8056_ and m_8037_ work on the same entity that m_8036_
        // found.
        this.target = brain.nearestUncatalogued(level, this.soldier, SEARCH_RANGE);
        return this.target != null;
    }

    @Override
    public boolean m_8045_() {
        return !this.sampled
            && this.target != null
            && this.target.m_6084_()
            && !this.soldier.m_9236_().m_5776_()
            && this.soldier.m_20280_(this.target) <= CHASE_CEILING_SQR;
    }

    @Override
    public void m_8056_() {
        this.sampled = false;
        // This cooldown counts down only while in reach, so the first bite comes 10 ticks after
        // reaching the specimen instead of the full 20.
        this.attackCooldown = 10;
        this.repathCooldown = 0;
    }

    @Override
    public void m_8041_() {
        this.target = null;
        this.soldier.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        LivingEntity specimen = this.target;
        if (specimen == null || !(this.soldier.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        this.soldier.m_21563_().m_24960_(specimen, 30.0F, 30.0F);
        // The comparison is against 4, meaning more than 2 blocks away. repathCooldown starts at
        // 0, so travelTo fires on the first tick and then every 20 ticks.
        if (this.soldier.m_20280_(specimen) > ATTACK_REACH_SQR) {
            if (--this.repathCooldown <= 0) {
                this.repathCooldown = 20;
                this.soldier.travelTo(specimen.m_20182_(), 1.15);
            }
            return;
        }

        this.soldier.m_21573_().m_26573_();
        if (--this.attackCooldown <= 0) {
            this.attackCooldown = ATTACK_COOLDOWN;
            this.soldier.m_7327_(specimen);
            // Record the specimen with the hive brain.
            ColonyIntelligenceBrain brain = this.soldier.getHiveBrain();
            if (brain != null) {
                brain.classifyEncounter(level, specimen);
            }
            this.sampled = true;
        }
    }
}
