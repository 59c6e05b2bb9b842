/*
 * Makes a scout run from the closest living monster within 12 blocks. m_8036_ finds that monster
 * and computes a retreat point once through pickRetreat. m_8037_ only paths to that fixed point.
 * m_8045_ keeps the goal going while the monster lives, stays closer than 22 blocks, and fewer
 * than 200 flee ticks have passed. The retreat is not recomputed during the flight, so a monster
 * that follows does not change the destination.
 */
package com.elrerex.antmod.entity.ai;

import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.entity.ScoutEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Pulls a scout back when a monster closes in, until it is out of range or
 * the flee time runs out.
 */
public class ScoutFleeGoal extends Goal {

    private static final double THREAT_RANGE = 12.0;
    private static final double SAFE_RANGE = 22.0;
    private static final int MAX_FLEE_TICKS = 200;
    private static final int REPATH_TICKS = 15;

    private final ScoutEntity scout;
    @Nullable
    private LivingEntity threat;
    @Nullable
    private Vec3 retreat;
    private int fleeTicks;
    private int repathCooldown;

    public ScoutFleeGoal(ScoutEntity scout) {
        this.scout = scout;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (this.scout.m_9236_().m_5776_() || !(this.scout.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        if (!GoalThrottle.ready(this.scout, 5)) {
            return false;
        }

        // The search area is the scout's bounding box grown by 12 on each side, a box rather than
        // a sphere. The closest match by squared distance becomes the threat.
        LivingEntity nearest = level.m_6443_(
            Monster.class,
            this.scout.m_20191_().m_82400_(THREAT_RANGE),
            candidate -> candidate.m_6084_()
        ).stream().min((left, right) -> Double.compare(left.m_20280_(this.scout), right.m_20280_(this.scout))).orElse(null);
        if (nearest == null) {
            return false;
        }

        this.threat = nearest;
        this.retreat = this.pickRetreat(level, nearest);
        return this.retreat != null;
    }

    @Override
    public boolean m_8045_() {
        // fleeTicks rises once per m_8037_ call, so a run is capped at 200 ticks even if the
        // monster stays within 22 blocks.
        return this.threat != null
            && this.threat.m_6084_()
            && this.scout.m_20280_(this.threat) < SAFE_RANGE * SAFE_RANGE
            && this.fleeTicks < MAX_FLEE_TICKS;
    }

    @Override
    public void m_8056_() {
        this.fleeTicks = 0;
        this.repathCooldown = 0;
    }

    @Override
    public void m_8041_() {
        this.threat = null;
        this.retreat = null;
        this.scout.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        // This is counted before the null check, so the time limit still advances when there is no
        // retreat point.
        this.fleeTicks++;
        Vec3 goal = this.retreat;
        if (goal == null) {
            return;
        }
        if (--this.repathCooldown <= 0) {
            this.repathCooldown = REPATH_TICKS;
            this.scout.travelTo(goal, 1.25);
        }
    }

    /**
     * Heads for the nest unless the threat is within 12 blocks of it; otherwise
     * runs straight away from the threat to a surface spot.
     */
    @Nullable
    private Vec3 pickRetreat(ServerLevel level, LivingEntity threat) {
        ColonyIntelligenceBrain brain = this.scout.getHiveBrain();
        if (brain != null && brain.nestPos() != null) {
            BlockPos nest = brain.nestPos();
            // 144 is 12 squared. The nest is used only when the threat is more than 12 blocks from
            // the nest's centre, and then the goal is the block above the nest.
            if (threat.m_20238_(Vec3.m_82512_(nest)) > 144.0) {
                return Vec3.m_82539_(nest.m_7494_());
            }
        }

        Vec3 away = this.scout.m_20182_().m_82546_(threat.m_20182_());
        // The vector is flattened to the horizontal plane, so the escape runs sideways. The height
        // comes from the heightmap below.
        away = new Vec3(away.f_82479_, 0.0, away.f_82481_);
        // When the scout and the threat share nearly the same column, the away vector is too short
        // to normalise, so a random horizontal direction replaces it.
        if (away.m_82556_() < 1.0E-4) {
            double angle = this.scout.m_217043_().m_188500_() * Math.PI * 2.0;
            away = new Vec3(Math.cos(angle), 0.0, Math.sin(angle));
        }
        // Scaled to length 18, which is SAFE_RANGE minus 4. For example, a threat 5 blocks due
        // west yields a spot 18 blocks due east of the scout.
        away = away.m_82541_().m_82490_(SAFE_RANGE - 4.0);

        int x = (int) Math.floor(this.scout.m_20185_() + away.f_82479_);
        int z = (int) Math.floor(this.scout.m_20189_() + away.f_82481_);
        // The height is read from the MOTION_BLOCKING_NO_LEAVES heightmap of that column, not from
        // the scout's own y.
        int surface = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        return new Vec3(x + 0.5, surface, z + 0.5);
    }
}
