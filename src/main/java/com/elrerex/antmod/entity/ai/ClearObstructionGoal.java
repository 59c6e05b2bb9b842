/*
 * Lets a soldier that cannot reach its target break one small obstruction in its way. The start
 * check runs on the server only, once the game-time cooldown has passed, with no siege active and
 * a 10-tick throttle; it takes the soldier's own target, or else the colony's nearest harvest
 * target, and requires the soldier to be more than 3 blocks away and stuck. It then looks one and
 * two blocks toward the target, at foot and head height, for a solid block that passes the
 * movability rules. The tick moves through TRAVEL to WORK and finally DONE; DONE fails the
 * continue check, and the stop hook clears state and sets the cooldown.
 */
package com.elrerex.antmod.entity.ai;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.combat.CombatTargets;
import com.elrerex.antmod.entity.AbstractColonyAntEntity;
import com.elrerex.antmod.entity.SoldierEntity;
import com.elrerex.antmod.registry.ModBlocks;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Lets a soldier break a soft block that stands between it and its target when
 * its movement is blocked. Colony structure blocks, hard blocks and blocks with
 * block entities are left alone.
 */
public class ClearObstructionGoal extends Goal {

    /**
     * DONE means both idle and finished; the start hook sets TRAVEL, and every exit path returns
     * to DONE.
     */
    private enum Phase { TRAVEL, WORK, DONE }

    private final SoldierEntity soldier;
    private Phase phase = Phase.DONE;
    @Nullable
    private LivingEntity victim;
    @Nullable
    private BlockPos obstruction;
    private int workTimer;
    private int repathCooldown;
    /**
     * An absolute game time, set by the stop hook; the start check refuses to start before it.
     */
    private long cooldownUntil;

    public ClearObstructionGoal(SoldierEntity soldier) {
        this.soldier = soldier;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (this.soldier.m_9236_().m_5776_() || !(this.soldier.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        if (level.m_46467_() < this.cooldownUntil) {
            return false;
        }
        ColonyIntelligenceBrain brain = this.soldier.getHiveBrain();
        if (brain == null || brain.siegeActive()) {
            return false;
        }
        if (!GoalThrottle.ready(this.soldier, 10)) {
            return false;
        }
        LivingEntity candidate = this.soldier.m_5448_();
        if (candidate == null || !candidate.m_6084_() || !CombatTargets.isPrey(this.soldier, candidate)) {
            candidate = brain.nearestHarvestTarget(level, this.soldier, ColonyConstants.SOLDIER_ENGINEER_TARGET_RANGE);
        }
        if (candidate == null || !candidate.m_6084_() || candidate instanceof AbstractColonyAntEntity) {
            return false;
        }
        double distSqr = this.soldier.m_20280_(candidate);
        // A target within 3 blocks (9 squared) never triggers clearing.
        if (distSqr < 9.0d) {
            return false;
        }
        // Stuck means a horizontal collision, or the navigation check reporting so, or the path
        // having ended while the target is still more than 4 blocks (16 squared) away.
        boolean stuck = this.soldier.f_19862_
                || this.soldier.m_21573_().m_26577_()
                || (this.soldier.m_21573_().m_26571_() && distSqr > 16.0d);
        if (!stuck) {
            return false;
        }
        // Set before the scan because the scan reads the victim's position; it is reset on each
        // failure so no stale victim is left behind.
        this.victim = candidate;
        BlockPos block = obstructionInWay(level);
        if (block == null) {
            this.victim = null;
            return false;
        }
        if (!movable(level, block, level.m_8055_(block), brain)) {
            this.victim = null;
            return false;
        }
        // Stores an immutable copy of the position.
        this.obstruction = block.m_7949_();
        return true;
    }

    @Override
    public boolean m_8045_() {
        // Stuck-ness is not checked again here; the run lasts until the phase reaches DONE, the
        // victim dies, or it leaves the target range.
        return this.phase != Phase.DONE && this.victim != null
                && this.victim.m_6084_() && this.soldier.m_20280_(this.victim)
                        <= ColonyConstants.SOLDIER_ENGINEER_TARGET_RANGE * ColonyConstants.SOLDIER_ENGINEER_TARGET_RANGE;
    }

    @Override
    public void m_8056_() {
        this.phase = Phase.TRAVEL;
        this.workTimer = 0;
        this.repathCooldown = 0;
    }

    @Override
    public void m_8041_() {
        this.phase = Phase.DONE;
        this.victim = null;
        this.obstruction = null;
        this.soldier.m_21573_().m_26573_();
        // Brief pause before scanning again.
        this.cooldownUntil = this.soldier.m_9236_().m_46467_() + ColonyConstants.SOLDIER_ENGINEER_COOLDOWN;
    }

    @Override
    public void m_8037_() {
        BlockPos block = this.obstruction;
        LivingEntity target = this.victim;
        // Finishing only sets DONE; the continue check then fails and the stop hook does the
        // cleanup.
        if (block == null || target == null || !target.m_6084_()) {
            finish();
            return;
        }
        Level level = this.soldier.m_9236_();
        if (!(level instanceof ServerLevel server)) {
            finish();
            return;
        }
        ColonyIntelligenceBrain brain = this.soldier.getHiveBrain();
        Vec3 work = Vec3.m_82512_(block);
        switch (this.phase) {
            case TRAVEL -> {
                this.soldier.m_21563_().m_24964_(work);
                // Squared reach compared against squared distance to the block's centre; once in
                // reach, navigation stops and the work timer starts.
                if (this.soldier.m_20238_(work)
                        <= ColonyConstants.SOLDIER_ENGINEER_REACH * ColonyConstants.SOLDIER_ENGINEER_REACH) {
                    this.soldier.m_21573_().m_26573_();
                    this.phase = Phase.WORK;
                    this.workTimer = ColonyConstants.SOLDIER_ENGINEER_WORK_TICKS;
                } else {
                    repath(work);
                }
            }
            case WORK -> {
                this.soldier.m_21563_().m_24964_(work);
                // Swings on timer values divisible by 6, counted down from the work time.
                if (this.workTimer % 6 == 0) {
                    this.soldier.m_6674_(InteractionHand.MAIN_HAND);
                }
                this.workTimer--;
                if (this.workTimer > 0) {
                    return;
                }
                // The block is read again because it may have changed or been placed as colony
                // structure while the soldier worked.
                BlockState state = server.m_8055_(block);
                if (!movable(server, block, state, brain)) {
                    finish(); // colony structure raised / already cleared
                    return;
                }
                // Level event 2001 plays the standard block-break effect for this state.
                server.m_46796_(2001, block, Block.m_49956_(state));
                server.m_5594_(null, block, state.m_60827_().m_56775_(), SoundSource.BLOCKS, 0.8f, 0.9f);
                // Break the block without drops.
                server.m_46953_(block, false, this.soldier);
                // One block per run; the soldier resumes its normal pathing once the goal stops.
                finish();
            }
            default -> finish();
        }
    }

    /** The first solid block at foot or head height in the line toward the target, or null. */
    @Nullable
    private BlockPos obstructionInWay(ServerLevel level) {
        Vec3 pos = this.soldier.m_20182_();
        if (this.victim == null) {
            return null;
        }
        // Only the horizontal direction is used, so targets above or below are handled at the
        // soldier's own level.
        Vec3 toward = new Vec3(this.victim.m_20185_() - pos.f_82479_, 0.0d, this.victim.m_20189_() - pos.f_82481_);
        // A target straight above or below gives no direction, so nothing is tested.
        if (toward.m_82556_() < 1.0E-4d) {
            return null;
        }
        toward = toward.m_82541_();
        // The row at the feet, above a slab, path or farmland the soldier stands on.
        BlockPos base = BlockPos.m_274561_(pos.f_82479_, pos.f_82480_ + 0.5d, pos.f_82481_);
        // Two steps cover the adjacent cell and the one beyond it, along the rounded direction.
        for (int step = 1; step <= 2; step++) {
            // Offsets are rounded, so step 1 never tests the soldier's own cell (0,0). Direction
            // (0.6, 0.8) tests offsets (1,1) then (1,2); direction (-0.6, -0.8) tests (-1,-1) then (-1,-2).
            BlockPos col = base.m_7918_((int) Math.round(toward.f_82479_ * step), 0, (int) Math.round(toward.f_82481_ * step));
            // Check the blocks at foot and head height.
            for (int dy = 0; dy <= 1; dy++) {
                BlockPos test = col.m_6630_(dy);
                // Any non-empty collision shape counts as an obstruction, even if it turns out not
                // to be movable.
                if (!level.m_8055_(test).m_60812_(level, test).m_83281_()) {
                    return test;
                }
            }
        }
        return null;
    }

    /**
     * Rejects colony structure blocks, air, blocks holding fluid, blocks with block entities,
     * unbreakable blocks (negative hardness) and those harder than the soldier limit, blocks with
     * no collision, and four specific colony blocks.
     */
    private static boolean movable(ServerLevel level, BlockPos pos, BlockState state,
                                   @Nullable ColonyIntelligenceBrain brain) {
        if (brain != null && brain.isColonyStructureBlock(level, pos)) {
            return false;
        }
        if (state.m_60795_() || !state.m_60819_().m_76178_() || state.m_155947_()) {
            return false;
        }
        float hardness = state.m_60800_(level, pos);
        if (hardness < 0.0f || hardness > ColonyConstants.SOLDIER_MOVE_HARDNESS) {
            return false; // bedrock / obsidian-class — the colony routes around
        }
        if (state.m_60812_(level, pos).m_83281_()) {
            return false;
        }
        Block block = state.m_60734_();
        return block != ModBlocks.STARTER_NEST.get()
                && block != ModBlocks.FOOD_STORE.get()
                && block != ModBlocks.FRASS_WALL.get()
                && block != ModBlocks.PICEA_TRAIL_STAIN.get();
    }

    private void repath(Vec3 target) {
        // The counter starts at 0, so the first call paths at once and later calls repath every 20
        // ticks.
        if (--this.repathCooldown <= 0) {
            this.repathCooldown = 20;
            this.soldier.travelTo(target, 1.05d);
        }
    }

    /**
     * The only way the tick ends the goal; the stop hook runs afterwards.
     */
    private void finish() {
        this.phase = Phase.DONE;
    }
}
