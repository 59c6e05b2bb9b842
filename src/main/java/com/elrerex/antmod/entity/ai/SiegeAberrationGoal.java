/*
 * Soldiers take part in the colony's active siege in one of two modes, chosen when the goal
 * starts. If the brain resolves a siege entity, they chase and strike it. Otherwise they walk to
 * the brain's siege block and, after a fixed number of swings in reach, replace it. The two modes
 * share repathCooldown to limit how often a path is requested. Each mode ends by clearing its own
 * target field, which makes m_8045_ return false. m_8056_ resets the counters, and m_8041_ drops
 * both targets and stops navigation.
 */
package com.elrerex.antmod.entity.ai;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.brain.ExcavationHelper;
import com.elrerex.antmod.entity.SoldierEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * While the colony has an active siege and an IQ of at least 10000, soldiers attack
 * the siege entity or, failing that, walk up to the siege block and demolish it.
 */
public class SiegeAberrationGoal extends Goal {
    /** Ticks between melee strikes while attacking an entity. */
    private static final int ATTACK_COOLDOWN = 20;
    /** Squared distance within which the soldier can strike a siege entity. */
    private static final double ENTITY_REACH_SQR = 6.0;
    /** Squared distance within which the soldier can demolish a structure block. */
    private static final double STRUCTURE_REACH_SQR = 12.0;
    /** Swings a soldier takes before a struck structure block breaks apart. */
    private static final int DEMOLISH_SWINGS = 5;

    private final SoldierEntity soldier;
    @Nullable private LivingEntity entityTarget;
    @Nullable private BlockPos structureTarget;
    private int attackCooldown;
    private int repathCooldown;
    private int demolishSwings;

    public SiegeAberrationGoal(SoldierEntity soldier) {
        this.soldier = soldier;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (soldier.m_9236_().m_5776_() || !(soldier.m_9236_() instanceof ServerLevel level)) return false;
        ColonyIntelligenceBrain brain = soldier.getHiveBrain();
        if (brain == null || !brain.siegeActive()) return false;
        if (brain.iq() < ColonyConstants.IQ_TACTICS) return false;
        if (!GoalThrottle.ready(soldier, 5)) return false;

        // An entity target takes priority; the siege block is only considered when no entity
        // resolves.
        entityTarget = brain.resolveSiegeEntity(level, soldier);
        if (entityTarget != null) return true;

        BlockPos blockTarget = brain.siegeBlockPos();
        if (blockTarget != null && level.m_46749_(blockTarget)
                && !level.m_8055_(blockTarget).m_60795_()) {
            structureTarget = blockTarget;
            return true;
        }
        return false;
    }

    @Override
    public boolean m_8045_() {
        if (soldier.m_9236_().m_5776_() || !(soldier.m_9236_() instanceof ServerLevel level)) return false;
        ColonyIntelligenceBrain brain = soldier.getHiveBrain();
        if (brain == null || !brain.siegeActive()) return false;
        // Entity mode lasts while m_6084_ holds for the target; the same check after a strike
        // clears the siege entity.
        if (entityTarget != null) return entityTarget.m_6084_();
        if (structureTarget != null) {
            return level.m_46749_(structureTarget)
                    && !level.m_8055_(structureTarget).m_60795_();
        }
        return false;
    }

    @Override
    public void m_8056_() {
        // The first strike comes after 10 in-reach ticks rather than 20. A repath cooldown of 0
        // lets the first out-of-reach tick request a path at once.
        attackCooldown = 10;
        repathCooldown = 0;
        demolishSwings = DEMOLISH_SWINGS;
    }

    @Override
    public void m_8041_() {
        entityTarget = null;
        structureTarget = null;
        soldier.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        Level level = soldier.m_9236_();
        if (!(level instanceof ServerLevel server)) return;
        ColonyIntelligenceBrain brain = soldier.getHiveBrain();
        if (brain == null) return;

        // Only one target is ever set for a run, so once the entity target is cleared here,
        // m_8045_ returns false.
        if (entityTarget != null) {
            tickEntitySiege(server, brain);
        } else if (structureTarget != null) {
            tickStructureSiege(server, brain);
        }
    }

    private void tickEntitySiege(ServerLevel level, ColonyIntelligenceBrain brain) {
        LivingEntity target = entityTarget;
        if (target == null) return;
        soldier.m_21563_().m_24960_(target, 30.0F, 30.0F);

        double distSqr = soldier.m_20280_(target);
        // A squared reach of 6.0 is about 2.45 blocks.
        if (distSqr > ENTITY_REACH_SQR) {
            // Requests a path on the first out-of-reach tick, then once every 20 ticks: 0 drops to
            // -1 and paths, then the counter is reset to 20.
            if (--repathCooldown <= 0) {
                repathCooldown = ATTACK_COOLDOWN;
                soldier.travelTo(target.m_20182_(), 1.15);
            }
            return;
        }

        soldier.m_21573_().m_26573_();
        // attackCooldown only counts down while in reach, so walking back into reach does not
        // allow an instant strike.
        if (--attackCooldown <= 0) {
            attackCooldown = ATTACK_COOLDOWN;
            soldier.m_7327_(target);
            if (!target.m_6084_()) {
                // Tells the brain that this entity, keyed by its UUID, is dealt with, so it is not
                // resolved again.
                brain.clearSiegeEntity(target.m_20148_());
                entityTarget = null;
            }
        }
    }

    private void tickStructureSiege(ServerLevel level, ColonyIntelligenceBrain brain) {
        BlockPos pos = structureTarget;
        if (pos == null) return;
        Vec3 center = Vec3.m_82512_(pos);
        soldier.m_21563_().m_24946_(center.f_82479_, center.f_82480_, center.f_82481_);

        // A squared reach of 12.0 is about 3.46 blocks.
        if (soldier.m_20238_(center) > STRUCTURE_REACH_SQR) {
            if (--repathCooldown <= 0) {
                repathCooldown = ATTACK_COOLDOWN;
                // Walks to the standing spot from ExcavationHelper when it gives one, otherwise
                // toward the block centre.
                BlockPos stand = ExcavationHelper.standingSpot(level, pos);
                soldier.travelTo(stand != null ? Vec3.m_82512_(stand) : center, 1.1);
            }
            return;
        }

        soldier.m_21573_().m_26573_();
        soldier.m_21011_(InteractionHand.MAIN_HAND, true);
        // Starting from 5, the first four in-reach ticks only swing. The block is acted on during
        // the fifth, and then the count restarts.
        if (--demolishSwings > 0) return;
        demolishSwings = DEMOLISH_SWINGS;

        // Colony structure blocks are never broken; the siege mark is dropped and the block is
        // left in place.
        if (brain.isColonyStructureBlock(level, pos)) {
            brain.clearSiegeBlock(pos);
            structureTarget = null;
            return;
        }
        BlockState state = level.m_8055_(pos);
        // Replaced only when the fluid check passes and the m_60800_ value is not negative.
        // Otherwise the block stays, but the siege mark below is still cleared so the soldier
        // stops swinging at it.
        if (state.m_60819_().m_76178_() && state.m_60800_(level, pos) >= 0.0F) {
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }
        brain.clearSiegeBlock(pos);
        structureTarget = null;
    }
}
