package com.elrerex.antmod.entity.ai;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.brain.ExcavationHelper;
import com.elrerex.antmod.brain.QuarryOrder;
import com.elrerex.antmod.entity.WorkerEntity;
import com.elrerex.antmod.registry.ModItems;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Workers carve out claimed quarry volumes once the colony IQ reaches 7500. <b>Workers only</b>.
 * The worker carries a pickaxe while on duty, picks the nearest workable volume cell, travels next to
 * it, chews it for a block-dependent time while swinging, then carves it. Cells that cannot be
 * reached are skipped. Carving safety is checked by {@link ExcavationHelper}.
 */
public class ExcavateQuarryGoal extends Goal {
    private static final int REPATH_COOLDOWN = 20;
    /** Ticks between swing animations while chewing a block. */
    private static final int CHEW_SWING_STRIDE = 5;
    /** Upper bound on how long the goal keeps running. */
    private static final int MAX_LIFETIME = 2400;
    /** After this many ticks without getting closer to a block, give up on it and try the next nearest cell. */
    private static final int TARGET_STALL_LIMIT = 400;

    private final WorkerEntity worker;

    @Nullable
    private QuarryOrder order;
    @Nullable
    private BlockPos chewTarget;
    private int biteTicks;
    private int repathCooldown;
    private int lifetime;
    private int stuckTicks;
    private double closestDistanceSqr = Double.MAX_VALUE;
    private boolean carryingPickaxe;
    private final Set<Long> rejectedTargets = new HashSet<>();
    private int rejectedOrderId = Integer.MIN_VALUE;

    public ExcavateQuarryGoal(WorkerEntity worker) {
        this.worker = worker;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (worker.m_9236_().m_5776_() || !(worker.m_9236_() instanceof ServerLevel)) return false;
        if (!worker.canTakeForagingDuty()) return false;
        ColonyIntelligenceBrain brain = worker.getHiveBrain();
        if (brain == null || brain.siegeActive() || brain.iq() < ColonyConstants.IQ_MINING) return false;
        // Claim a quarry order for this worker's position.
        order = brain.claimQuarry(worker.m_20183_());
        return order != null;
    }

    @Override
    public boolean m_8045_() {
        // lifetime counts m_8045_ calls, and only those reaching this point with an unfinished
        // order, so 2400 bounds continuation checks.
        if (order == null || order.isDone() || lifetime++ > MAX_LIFETIME) return false;
        if (worker.m_9236_().m_5776_()) return false;
        // carryingPickaxe is set only in m_8056_ from the IQ check; without it the goal ends.
        if (!carryingPickaxe) return false;
        ColonyIntelligenceBrain brain = worker.getHiveBrain();
        return brain != null && !brain.siegeActive() && brain.iq() >= ColonyConstants.IQ_MINING;
    }

    @Override
    public void m_8056_() {
        chewTarget = null;
        biteTicks = 0;
        repathCooldown = 0;
        lifetime = 0;
        stuckTicks = 0;
        closestDistanceSqr = Double.MAX_VALUE;
        // Rejected cells persist across restarts on the same order id and are cleared only when a
        // different order starts; the MIN_VALUE initial id makes the first order always clear
        // them.
        if (order != null && order.id() != rejectedOrderId) {
            rejectedTargets.clear();
            rejectedOrderId = order.id();
        }
        ColonyIntelligenceBrain brain = worker.getHiveBrain();
        carryingPickaxe = brain != null && brain.iq() >= ColonyConstants.IQ_MINING;
        if (carryingPickaxe) {
            worker.setHeldItem(new ItemStack(ModItems.PRIMITIVE_PICKAXE.get()));
        }
    }

    @Override
    public void m_8041_() {
        chewTarget = null;
        order = null;
        if (carryingPickaxe) {
            worker.setHeldItem(ItemStack.f_41583_);
            carryingPickaxe = false;
        }
        worker.releaseClimbControl();
        worker.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        Level level = worker.m_9236_();
        if (!(level instanceof ServerLevel server)) return;
        QuarryOrder current = order;
        if (current == null) return;
        ColonyIntelligenceBrain brain = worker.getHiveBrain();

        // The held target is rechecked every tick because the world can change under it; an unsafe
        // target is dropped along with its bite progress.
        if (chewTarget != null && !ExcavationHelper.isSafeToCarve(server, current, chewTarget, brain)) {
            chewTarget = null;
            biteTicks = 0;
        }
        if (chewTarget == null) {
            chewTarget = findNearestWorkable(server, current);
            if (chewTarget == null) {
                // nothing workable right now: let the order finish itself if exhausted, then drop it
                current.finishIfExhausted(server, brain);
                // A null order makes the next m_8045_ check end the goal.
                order = null;
                return;
            }
            // The chew time is fixed once per target; a newly chosen cell also resets stall
            // tracking.
            biteTicks = ExcavationHelper.biteTicks(server, chewTarget);
            stuckTicks = 0;
            closestDistanceSqr = Double.MAX_VALUE;
        }

        BlockPos target = chewTarget;
        double bx = target.m_123341_() + 0.5D, by = target.m_123342_() + 0.5D, bz = target.m_123343_() + 0.5D;
        worker.m_21563_().m_24946_(bx, by, bz);
        double distSqr = worker.m_20275_(bx, by, bz);
        // Progress must beat the best squared distance by 0.25: from a best of 16.0 the worker
        // must get below 15.75. Otherwise stuckTicks grows, and past 400 ticks the cell is
        // rejected for this order.
        if (distSqr < closestDistanceSqr - 0.25D) {
            closestDistanceSqr = distSqr;
            stuckTicks = 0;
        } else if (++stuckTicks > TARGET_STALL_LIMIT) {
            rejectedTargets.add(target.m_121878_());
            chewTarget = null;
            biteTicks = 0;
            // Zeroing the repath cooldown lets the next target path on its first tick.
            repathCooldown = 0;
            return;
        }

        // The standing spot is recomputed on every repath, every 20 ticks, and a cell that loses
        // its spot is rejected.
        if (--repathCooldown <= 0) {
            repathCooldown = REPATH_COOLDOWN;
            BlockPos stand = ExcavationHelper.standingSpot(server, target);
            if (stand == null) {
                rejectedTargets.add(target.m_121878_());
                chewTarget = null;
                biteTicks = 0;
                return;
            }
            worker.travelTo(Vec3.m_82512_(stand), 1.0D);
        }
        // Chewing starts within 4.5 blocks (20.25 squared) of the block centre, whether or not the
        // standing spot was reached.
        if (distSqr <= ColonyConstants.BITE_REACH_SQR) {
            worker.m_21573_().m_26573_();
            if ((worker.f_19797_ % CHEW_SWING_STRIDE) == 0) worker.m_21011_(InteractionHand.MAIN_HAND, true);
            if (--biteTicks <= 0) {
                ExcavationHelper.carve(server, current, target, brain);
                // Clearing the target makes the next tick pick the nearest remaining cell.
                chewTarget = null;
            }
        }
    }

    /** Nearest safe cell with a standing spot, skipping rejected cells and the block under the worker. */
    @Nullable
    private BlockPos findNearestWorkable(ServerLevel server, QuarryOrder current) {
        List<BlockPos> cells = current.volume();
        // An empty volume yields null, which sends the caller to finishIfExhausted.
        if (cells.isEmpty()) return null;
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        ColonyIntelligenceBrain brain = worker.getHiveBrain();
        for (BlockPos p : cells) {
            if (p.equals(worker.m_20183_().m_7495_())) {
                continue; // standing here — not something this worker should chew from under itself
            }
            if (rejectedTargets.contains(p.m_121878_())) continue;
            if (!ExcavationHelper.isSafeToCarve(server, current, p, brain)) continue;
            if (ExcavationHelper.standingSpot(server, p) == null) continue;
            // Squared distance to the cell centre; on a tie the earlier cell in volume order is
            // kept.
            double d = worker.m_20275_(p.m_123341_() + 0.5D, p.m_123342_() + 0.5D, p.m_123343_() + 0.5D);
            if (d < bestDist) {
                bestDist = d;
                best = p;
            }
        }
        return best;
    }
}
