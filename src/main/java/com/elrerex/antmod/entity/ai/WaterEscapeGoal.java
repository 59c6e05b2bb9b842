/*
 * Moves a colony ant out of fluid. The goal may start only when the level's m_5776_ check is false
 * and the ant passes one of the two fluid checks, and it keeps running for exactly as long as that
 * start test holds. Every REPATH_TICKS ticks, m_8037_ searches for the nearest dry standing spot,
 * sends the navigation there, and between searches keeps pushing the ant's velocity toward that
 * spot.
 */
package com.elrerex.antmod.entity.ai;

import com.elrerex.antmod.entity.AbstractColonyAntEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Drives a waterlogged ant back to land.
 */
public class WaterEscapeGoal extends Goal {

    /**
     * The search box spans 25 × 13 × 25 = 8125 positions around the ant's block.
     */
    private static final int SEARCH_RADIUS = 12;
    private static final int SEARCH_HEIGHT = 6;
    private static final int REPATH_TICKS = 10;

    private final AbstractColonyAntEntity ant;
    @Nullable private BlockPos shore;
    private int repathCooldown;

    public WaterEscapeGoal(AbstractColonyAntEntity ant) {
        this.ant = ant;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (ant.m_9236_().m_5776_()) return false;
        return ant.m_20069_() || ant.m_204036_(FluidTags.f_13131_) > 0.0D;
    }

    @Override
    public boolean m_8045_() {
        return this.m_8036_();
    }

    @Override
    public void m_8056_() {
        shore = null;
        repathCooldown = 0;
        ant.m_21573_().m_26573_();
        ant.releaseClimbControl();
    }

    @Override
    public void m_8041_() {
        shore = null;
        ant.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        // Because of the pre-decrement, the cooldown of 0 set in m_8056_ triggers a search on the
        // very first tick; after that, one search runs every 10 ticks.
        if (--repathCooldown <= 0) {
            repathCooldown = REPATH_TICKS;
            // A failed search overwrites the previous spot with null, which also stops the push
            // below until a later search succeeds.
            shore = findShore();
            if (shore != null) {
                ant.m_21573_().m_26519_(shore.m_123341_() + 0.5D, shore.m_123342_(), shore.m_123343_() + 0.5D, 1.25D);
            }
        }
        BlockPos target = shore;
        if (target == null) return;
        // Push straight toward the shore with a slight upward lift; hop when close.
        Vec3 toShore = Vec3.m_82512_(target).m_82546_(ant.m_20182_());
        Vec3 horizontal = new Vec3(toShore.f_82479_, 0.0D, toShore.f_82481_);
        // The 1.0E-4 floor skips the push when the ant is almost directly at the spot, so a
        // near-zero vector is never scaled up to length 0.1.
        if (horizontal.m_82556_() > 1.0E-4D) {
            Vec3 direction = horizontal.m_82541_().m_82490_(0.1D);
            // Keeps any larger vertical speed the ant already has; otherwise the lift is 0.045.
            ant.m_20334_(direction.f_82479_, Math.max(ant.m_20184_().f_82480_, 0.045D), direction.f_82481_);
            // 6.25 is 2.5 squared, so the hop fires within about 2.5 blocks horizontally, and only
            // on one tick in five.
            if (horizontal.m_82556_() <= 6.25D && ant.f_19797_ % 5 == 0) {
                ant.m_21569_().m_24901_();
            }
        }
    }

    @Nullable
    private BlockPos findShore() {
        if (!(ant.m_9236_() instanceof ServerLevel level)) return null;
        BlockPos origin = ant.m_20183_();
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (BlockPos candidate : BlockPos.m_121940_(
                origin.m_7918_(-SEARCH_RADIUS, -SEARCH_HEIGHT, -SEARCH_RADIUS),
                origin.m_7918_(SEARCH_RADIUS, SEARCH_HEIGHT, SEARCH_RADIUS))) {
            // Positions that fail m_46749_ are skipped before any block or fluid lookup.
            if (!level.m_46749_(candidate) || !isDryStandingSpot(level, candidate)) continue;
            double dist = candidate.m_123331_(origin);
            // Strict less-than keeps the first-visited candidate when two are equally close.
            if (dist < bestDist) {
                bestDist = dist;
                best = candidate.m_7949_();
            }
        }
        return best;
    }

    /**
     * The foot cell and the one above it must each pass both the fluid-state test and the
     * collision-shape test, while the cell below must fail the shape test yet still pass the fluid
     * test.
     */
    private boolean isDryStandingSpot(ServerLevel level, BlockPos foot) {
        if (!level.m_6425_(foot).m_76178_() || !level.m_6425_(foot.m_7494_()).m_76178_()) return false;
        if (!level.m_8055_(foot).m_60812_(level, foot).m_83281_()
                || !level.m_8055_(foot.m_7494_()).m_60812_(level, foot.m_7494_()).m_83281_()) {
            return false;
        }
        BlockPos below = foot.m_7495_();
        return !level.m_8055_(below).m_60812_(level, below).m_83281_()
                && level.m_6425_(below).m_76178_();
    }
}
