package com.elrerex.antmod.entity.ai;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.entity.WorkerEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Surface foraging. A foraging-capable worker of a settled colony that is not
 * under siege walks up to the surface above the nest, then browses random
 * walkable ground points in a ring of 8 to 28 blocks around the nest. When its
 * browsing budget runs out it either heads back to the mouth or simply ends the
 * outing where it is.
 *
 * <p>Throttled by {@link GoalThrottle} and a per-worker cooldown so foraging is an
 * occasional outing, not the default state.
 */
public class SurfaceForageGoal extends Goal {
    private static final int LEG_TICKS = 400;
    /** Hard ceiling on a whole excursion. */
    private static final int MAX_EXCURSION_TICKS = 1400;
    private static final int REPATH_TICKS = 20;
    /**
     * Squared distance: 9 means arriving within three blocks of a forage point.
     */
    private static final int ARRIVE_SQR = 9;
    /** Forage ring around the nest (blocks). */
    private static final double MIN_RING = 8.0;
    private static final double MAX_RING = ColonyConstants.FORAGE_EXCURSION_RADIUS;
    /**
     * The next outing may start no sooner than 700 ticks after this one began, plus the random
     * jitter.
     */
    private static final int EXCURSION_COOLDOWN = 700;
    private static final int EXCURSION_COOLDOWN_JITTER = 700;

    private final WorkerEntity worker;

    @Nullable private BlockPos mouth;
    @Nullable private Vec3 target;
    private boolean returning;
    private boolean done;
    private int legTicks;
    private int repathCooldown;
    private int excursionTicks;
    private int excursionBudget;
    private long nextRunTick;

    public SurfaceForageGoal(WorkerEntity worker) {
        this.worker = worker;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (!(worker.m_9236_() instanceof ServerLevel server)) return false;
        if (worker.m_5448_() != null || worker.m_20159_()) return false;
        if (!worker.canTakeForagingDuty()) return false;
        ColonyIntelligenceBrain brain = worker.getHiveBrain();
        if (brain == null || !brain.settled() || brain.siegeActive() || brain.nestPos() == null) return false;
        if (!GoalThrottle.ready(worker, 10)) return false;

        long now = server.m_46467_();
        if (now < nextRunTick) return false;
        // Short back-off between probes; start() arms the full excursion cooldown.
        nextRunTick = now + 40L;

        // A worker already above the mouth forages readily; one still underground
        // takes the outing only one time in three.
        BlockPos mouthPos = surfaceStand(server, brain.nestPos());
        // An unloaded column above the nest cancels the probe, and the 40-tick back-off still
        // applies.
        if (mouthPos == null) return false;
        this.mouth = mouthPos;
        boolean aboveMouth = isOutside();
        if (!aboveMouth && worker.m_217043_().m_188503_(3) != 0) return false;
        return true;
    }

    @Override
    public boolean m_8045_() {
        // done is also set when the run ends, so a fresh start has to clear it before this check
        // can pass again.
        return !done && target != null;
    }

    @Override
    public void m_8056_() {
        returning = false;
        done = false;
        legTicks = 0;
        repathCooldown = 0;
        excursionTicks = 0;
        excursionBudget = 260 + worker.m_217043_().m_188503_(320); // a bounded bout of browsing
        Vec3 mouthCentre = mouth == null ? null : Vec3.m_82539_(mouth);
        // Already out in the open: go straight to a fresh point and forage. Still
        // below the mouth: head for the mouth first, and start foraging once we
        // reach it.
        target = isOutside() ? pickSurfaceTarget() : mouthCentre;
        // pickSurfaceTarget returns null only without a server level or a known nest. In that case
        // the mouth serves as the first target.
        if (target == null) target = mouthCentre;
        // Arm the cooldown for the next outing from the start of this one.
        long now = worker.m_9236_().m_46467_();
        nextRunTick = now + EXCURSION_COOLDOWN + worker.m_217043_().m_188503_(EXCURSION_COOLDOWN_JITTER + 1);
    }

    @Override
    public void m_8041_() {
        done = true;
        target = null;
        worker.m_21573_().m_26573_(); // halt any path in progress
    }

    @Override
    public void m_8037_() {
        // mouth is set only by the entry check. Without it, or without a target, the outing ends
        // at once.
        if (target == null || mouth == null) {
            done = true;
            return;
        }
        // Counts every tick of the outing whatever the phase, so 1400 ticks caps walking out,
        // foraging and returning together.
        if (++excursionTicks > MAX_EXCURSION_TICKS) {
            done = true; // excursion ran too long — give up
            return;
        }

        if (returning) {
            tickReturn();
            return;
        }

        if (!isOutside()) {
            tickOutbound();
            return;
        }
        tickForage();
    }

    /** Walking from inside up to the mouth; switches to browsing once reached. */
    private void tickOutbound() {
        Vec3 mouthCentre = Vec3.m_82539_(mouth);
        worker.m_21563_().m_24964_(mouthCentre);
        // 16.0 is a squared distance: coming within four blocks of the mouth centre counts as
        // reaching it.
        if (worker.m_20238_(mouthCentre) <= 16.0) {
            // At the mouth: turn out into the open and start browsing here.
            target = pickSurfaceTarget();
            legTicks = 0;
            repathCooldown = 0;
            return;
        }
        if (++legTicks > MAX_EXCURSION_TICKS) {
            done = true; // can't reach the mouth — give up
            return;
        }
        repath(mouthCentre);
    }

    private void tickForage() {
        worker.m_21563_().m_24964_(target);
        // A new point is picked on arrival or after 400 ticks on one leg, so an unreachable point
        // cannot stall the worker.
        if (++legTicks > LEG_TICKS || worker.m_20238_(target) <= ARRIVE_SQR) {
            target = pickSurfaceTarget();
            legTicks = 0;
            repathCooldown = 0;
        }

        // The budget drops only on foraging ticks, not while walking out or heading back.
        if (--excursionBudget <= 0) {
            if (worker.m_217043_().m_188501_() < 0.4f) {
                returning = true;
                target = Vec3.m_82539_(mouth);
            } else {
                done = true; // linger on the surface a while longer
            }
            return;
        }

        if (target != null) {
            repath(target);
        }
    }

    private void tickReturn() {
        Vec3 mouthCentre = Vec3.m_82539_(mouth);
        // Dropped below the mouth or reached it → back home.
        if (worker.m_20186_() < mouth.m_123342_() - 2.5 || worker.m_20238_(mouthCentre) <= 16.0) {
            done = true;
            return;
        }
        repath(mouthCentre);
    }

    /** True once the worker is at or above the mouth's level. */
    private boolean isOutside() {
        // The 1.5-block allowance here and the 2.5-block drop on the way back leave a one-block
        // band. There a returning worker is neither outside nor home, and it keeps pathing to the
        // mouth.
        return mouth != null && worker.m_20186_() >= mouth.m_123342_() - 1.5;
    }

    /**
     * Pick a forage point on the terrain around the nest: up to 16 random tries
     * for a loaded column with solid, dry ground and two open blocks above it.
     * Falls back to the mouth when every try fails; returns null without a
     * server level or a known nest.
     */
    @Nullable
    private Vec3 pickSurfaceTarget() {
        if (!(worker.m_9236_() instanceof ServerLevel server)) return null;
        ColonyIntelligenceBrain brain = worker.getHiveBrain();
        if (brain == null || brain.nestPos() == null) return null;
        BlockPos nest = brain.nestPos();

        for (int attempt = 0; attempt < 16; attempt++) {
            double angle = worker.m_217043_().m_188500_() * Math.PI * 2.0;
            // The radius is drawn uniformly, so points fall more densely per area near the 8-block
            // inner edge than near 28.
            double dist = MIN_RING + worker.m_217043_().m_188500_() * (MAX_RING - MIN_RING);
            int bx = nest.m_123341_() + Mth.m_14107_(Math.cos(angle) * dist);
            int bz = nest.m_123343_() + Mth.m_14107_(Math.sin(angle) * dist);

            // Surface height first (ignoring leaves so the ground is a solid).
            int surfaceY = server.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
            // feet is the first block above the heightmap surface; ground is the block beneath it.
            BlockPos feet = new BlockPos(bx, surfaceY, bz);
            BlockPos ground = feet.m_7495_();
            // Walkable land column: dry ground with a collision shape below, and the
            // two blocks we'd stand in are open.
            if (!server.m_46749_(feet)) continue;
            if (!server.m_8055_(ground).m_60819_().m_76178_()) continue;
            if (server.m_8055_(ground).m_60812_(server, ground).m_83281_()) continue;
            if (!server.m_8055_(feet).m_60795_() || !server.m_8055_(feet.m_7494_()).m_60795_()) continue;
            return new Vec3(bx + 0.5, surfaceY, bz + 0.5);
        }
        // Reached only when all 16 tries fail, which sends the worker back toward the mouth.
        return mouth == null ? null : Vec3.m_82539_(mouth);
    }

    /** The top of the terrain above the nest column, or null if it isn't loaded. */
    @Nullable
    private BlockPos surfaceStand(ServerLevel server, BlockPos nest) {
        BlockPos top = server.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, nest);
        return server.m_46749_(top) ? top : null;
    }

    private void repath(Vec3 goal) {
        // The decrement comes first: with repathCooldown at 0 a path is issued at once, then again
        // every 20 ticks.
        if (--repathCooldown > 0) return;
        repathCooldown = REPATH_TICKS;
        worker.travelTo(goal, 1.0);
    }
}
