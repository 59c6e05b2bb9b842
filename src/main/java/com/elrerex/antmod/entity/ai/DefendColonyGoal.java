package com.elrerex.antmod.entity.ai;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.entity.AbstractColonyAntEntity;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.goal.Goal;

import org.jetbrains.annotations.Nullable;

/**
 * Chases and attacks the nearest player the hive brain marks as hostile within 32 blocks.
 *
 * <p>The chase runs at speed 1.15 and ends once the player is no longer hostile, leaves a 64-block
 * leash, dies, or switches to creative or spectator mode.
 */
public class DefendColonyGoal extends Goal {
    private static final int ATTACK_COOLDOWN = 20;
    private static final double ATTACK_REACH_SQR = 4.0D;
    private static final double CHASE_CEILING_SQR = 64.0D * 64.0D;

    private final AbstractColonyAntEntity ant;
    @Nullable private ServerPlayer target;
    private int attackCooldown;
    private int repathCooldown;

    public DefendColonyGoal(AbstractColonyAntEntity ant) {
        this.ant = ant;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (ant.m_9236_().m_5776_() || !(ant.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        ColonyIntelligenceBrain brain = ant.getHiveBrain();
        if (brain == null) {
            return false;
        }
        // The per-ant scan is throttled; it does not need to run every tick.
        if (!GoalThrottle.ready(ant, 5)) {
            return false;
        }
        // Engage hostile players within 32 blocks.
        target = brain.nearestHostilePlayer(
                level.m_7654_(),
                level.m_46467_(),
                ant.m_20185_(), ant.m_20186_(), ant.m_20189_(),
                ColonyConstants.HOSTILITY_RESPONSE_RANGE);
        // target is overwritten on every scan, so a scan that finds nobody leaves it null.
        return target != null;
    }

    @Override
    public boolean m_8045_() {
        if (target == null || !target.m_6084_() || target.m_7500_() || target.m_5833_()) {
            return false;
        }
        // The leash is 64 blocks (4096 squared) against a 32-block pickup range, so a chase
        // outlasts the distance that started it.
        if (ant.m_20280_(target) > CHASE_CEILING_SQR) {
            return false;
        }
        if (!(ant.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        ColonyIntelligenceBrain brain = ant.getHiveBrain();
        // Hostility is rechecked every tick by the player's UUID and the current game time, so the
        // chase ends as soon as the brain stops marking the player.
        return brain != null && brain.isHostile(target.m_20148_(), level.m_46467_());
    }

    @Override
    public void m_8056_() {
        // The first strike lands 10 ticks after reaching the player; later strikes come every 20
        // ticks.
        attackCooldown = 10;
        // Starting at 0 makes the first tick path immediately.
        repathCooldown = 0;
    }

    @Override
    public void m_8041_() {
        target = null;
        ant.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        ServerPlayer player = target;
        if (player == null) {
            return;
        }
        ant.m_21563_().m_24960_(player, 30.0F, 30.0F);
        double distSqr = ant.m_20280_(player);

        // A reach of 4.0 squared is 2 blocks between positions.
        if (distSqr > ATTACK_REACH_SQR) {
            // Throttle re-pathing instead of routing every tick.
            if (--repathCooldown <= 0) {
                repathCooldown = 20;
                ant.travelTo(player.m_20182_(), 1.15D);
            }
        } else {
            // Navigation stops inside reach so the ant holds position while striking.
            ant.m_21573_().m_26573_();
            if (--attackCooldown <= 0) {
                attackCooldown = ATTACK_COOLDOWN;
                ant.m_7327_(player);
            }
        }
    }
}
