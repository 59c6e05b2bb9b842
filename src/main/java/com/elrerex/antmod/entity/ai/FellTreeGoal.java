/*
 * Chops one log per run for a settled colony ant once its brain reaches IQ_TREE_FELL. m_8036_
 * searches columns around the nest surface for a log and stores it in log. m_8037_ walks there,
 * plays chopping effects for FELL_WORK_TICKS, breaks the block with drops and then clears log, so
 * m_8045_ ends the run and m_8041_ applies FELL_COOLDOWN. A run also ends early when the stored
 * block leaves tag f_13106_ or the ant gains an attack target.
 */
package com.elrerex.antmod.entity.ai;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.entity.AbstractColonyAntEntity;
import com.elrerex.antmod.registry.ModItems;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Fells logs around a settled nest once the colony is clever enough. Trees
 * within {@link #SHELTER_KEEP_RADIUS} of the nest are left standing.
 */
public class FellTreeGoal extends Goal {
    /** Trunks this close to the nest are left standing. */
    private static final int SHELTER_KEEP_RADIUS = 4;

    private final AbstractColonyAntEntity ant;
    /**
     * Decremented once per m_8036_ call. It is set to 120 when no trunk is found and to
     * FELL_COOLDOWN after each run.
     */
    private int cooldown;
    /**
     * Reset only in m_8056_, so ticks spent in reach add up even if the ant drifts away and comes
     * back.
     */
    private int workTicks;
    @Nullable
    private BlockPos log;

    public FellTreeGoal(AbstractColonyAntEntity ant) {
        this.ant = ant;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (!(ant.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        if (ant.m_5448_() != null) {
            return false;
        }
        if (cooldown > 0) {
            cooldown--;
            return false;
        }
        ColonyIntelligenceBrain brain = ant.getHiveBrain();
        if (brain == null || !brain.settled() || brain.iq() < ColonyConstants.IQ_TREE_FELL || brain.nestPos() == null) {
            return false;
        }
        if (!GoalThrottle.ready(ant, 20)) {
            return false;
        }
        BlockPos surface = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, brain.nestPos());
        if (!level.m_46749_(surface)) {
            return false;
        }
        log = findTrunk(level, surface);
        if (log == null) {
            cooldown = 120;
            return false;
        }
        return true;
    }

    @Override
    public boolean m_8045_() {
        if (log == null || ant.m_5448_() != null) {
            return false;
        }
        // Re-reads the block on every check, so a log removed by anything else ends the run before
        // the ant arrives.
        return ant.m_9236_() instanceof ServerLevel level
                && level.m_46749_(log)
                && level.m_8055_(log).m_204336_(BlockTags.f_13106_);
    }

    @Override
    public void m_8056_() {
        workTicks = 0;
        ant.setHeldItem(new ItemStack(ModItems.PRIMITIVE_AXE.get()));
    }

    @Override
    public void m_8041_() {
        log = null;
        ant.setHeldItem(ItemStack.f_41583_);
        ant.m_21573_().m_26573_();
        cooldown = ColonyConstants.FELL_COOLDOWN;
    }

    @Override
    public void m_8037_() {
        if (!(ant.m_9236_() instanceof ServerLevel level) || log == null) {
            return;
        }
        Vec3 goal = Vec3.m_82512_(log);
        ant.m_21563_().m_24950_(goal.f_82479_, goal.f_82480_, goal.f_82481_, 30.0F, 30.0F);
        ant.travelTo(goal, 1.0D);
        // Uses squared reach, 6.25 for 2.5 blocks. There is no walking limit, so the walk lasts as
        // long as m_8045_ holds.
        if (ant.m_20182_().m_82557_(goal) > 2.5D * 2.5D) {
            return;
        }
        ant.m_21573_().m_26573_();
        workTicks++;
        if (workTicks < ColonyConstants.FELL_WORK_TICKS) {
            // Effects fire on every 6th tick until FELL_WORK_TICKS is reached.
            if (workTicks % 6 == 0) {
                level.m_8767_(ParticleTypes.f_123797_, goal.f_82479_, goal.f_82480_ + 0.5D, goal.f_82481_, 4, 0.25D, 0.25D, 0.25D, 0.03D);
                level.m_5594_(null, log, SoundEvents.f_12634_, SoundSource.NEUTRAL, 0.5F, 0.9F + level.f_46441_.m_188501_() * 0.2F);
            }
            return;
        }
        ColonyIntelligenceBrain brain = ant.getHiveBrain();
        // Checked again at break time as well as in findTrunk, since colony structure can change
        // during the walk.
        if (brain != null && brain.isColonyStructureBlock(level, log)) {
            log = null;
            return;
        }
        // Breaks the block with drops only if it is still in tag f_13106_. Either way log is
        // cleared, which ends the run.
        if (level.m_8055_(log).m_204336_(BlockTags.f_13106_)) {
            level.m_46953_(log, true, ant);
            ant.grantIq(ColonyConstants.ANT_IQ_PER_DEED);
        }
        log = null;
    }

    /**
     * The lowest log of each column around the nest is a candidate; the one
     * nearest to the ant wins. Columns inside the shelter-keep radius are
     * skipped.
     */
    @Nullable
    private BlockPos findTrunk(ServerLevel level, BlockPos surface) {
        final int scanRadius = 28;
        ColonyIntelligenceBrain brain = ant.getHiveBrain();
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (int dx = -scanRadius; dx <= scanRadius; dx++) {
            for (int dz = -scanRadius; dz <= scanRadius; dz++) {
                // Keeps a circle of radius 28 (784 squared): offset (20, 19) gives 761 and is
                // scanned, while (20, 20) gives 800 and is skipped.
                if (dx * dx + dz * dz > scanRadius * scanRadius) {
                    continue;
                }
                // The shelter test is a square: columns with both |dx| and |dz| at most 4 are
                // skipped, which is a 9 by 9 area. (4, 4) stays standing while (5, 0) is scanned.
                if (Math.abs(dx) <= SHELTER_KEEP_RADIUS && Math.abs(dz) <= SHELTER_KEEP_RADIUS) {
                    continue;
                }
                BlockPos column = surface.m_7918_(dx, 0, dz);
                if (!level.m_46749_(column)) {
                    continue;
                }
                // Scanning downwards, the last log found is the lowest one in the column.
                BlockPos top = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column);
                BlockPos lowest = null;
                // Checks thirteen heights, from 2 above the heightmap top down to 10 below it.
                // Gaps do not stop the scan, so the result is the lowest log in that window even
                // when it belongs to a separate stack.
                for (int dy = 2; dy >= -10; dy--) {
                    BlockPos pos = top.m_7918_(0, dy, 0);
                    if (!level.m_46749_(pos)) {
                        continue;
                    }
                    if (brain != null && brain.isColonyStructureBlock(level, pos)) {
                        continue;
                    }
                    if (!level.m_8055_(pos).m_204336_(BlockTags.f_13106_)) {
                        continue;
                    }
                    lowest = pos;
                }
                if (lowest == null) {
                    continue;
                }
                // Squared distance to the ant. The strict < keeps the earlier column on ties.
                double d = lowest.m_123331_(ant.m_20183_());
                if (d < bestDist) {
                    bestDist = d;
                    best = lowest;
                }
            }
        }
        return best;
    }
}
