/*
 * Drives a sponge bearer through a repeating three-phase trip, while its brain exists and is
 * settled. SEEK_LOAD samples nearby blocks, walks to the nearest match and breaks it.
 * SEEK_SATURATION finds a water source or the other soak block and walks to a dry spot beside it.
 * DELIVER walks to the queen or the nest and calls moisturizeBrood. target and phaseTicks are
 * shared by all phases and cleared at each transition. Failed searches wait SCAN_STRIDE ticks and
 * send the bearer on a random stroll, and any phase lasting over PHASE_TIMEOUT ticks restarts the
 * trip.
 */
package com.elrerex.antmod.entity.ai;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.entity.SpongeBearerEntity;

import java.util.EnumSet;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Sponge bearer. Each trip it breaks a load block nearby, soaks up water while standing on a
 * dry spot beside a saturation block, then returns to the queen (or the nest) and moisturizes
 * the brood.
 */
public class SpongeBearGoal extends Goal {

    private static final double MOVE_SPEED = 1.0D;
    /**
     * Ticks between block searches while no target is held.
     */
    private static final int SCAN_STRIDE = 40;
    /**
     * 2400 ticks is two minutes at 20 ticks a second.
     */
    private static final int PHASE_TIMEOUT = 2_400;
    /**
     * Arrival distance, squared: 2.5 blocks becomes 6.25.
     */
    private static final double REACH_SQR = 2.5D * 2.5D;

    private enum Phase { SEEK_LOAD, SEEK_SATURATION, DELIVER }

    private final SpongeBearerEntity worker;
    private Phase phase = Phase.SEEK_LOAD;
    @Nullable private BlockPos target;
    private int phaseTicks;
    private int scanCooldown;

    public SpongeBearGoal(SpongeBearerEntity worker) {
        this.worker = worker;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (worker.m_9236_().m_5776_()) return false;
        ColonyIntelligenceBrain brain = worker.getHiveBrain();
        return brain != null && brain.settled();
    }

    /**
     * Same test as the start check, so the goal stops as soon as the brain is gone or unsettled.
     */
    @Override
    public boolean m_8045_() {
        return m_8036_();
    }

    @Override
    public void m_8056_() {
        // Every start begins a new trip at SEEK_LOAD. scanCooldown of 0 makes the first
        // pre-decrement reach -1, so the first search runs at once.
        this.phase = Phase.SEEK_LOAD;
        this.target = null;
        this.phaseTicks = 0;
        this.scanCooldown = 0;
    }

    @Override
    public void m_8041_() {
        this.target = null;
        worker.m_21573_().m_26573_();
        // releaseClimbControl is called on every stop.
        worker.releaseClimbControl();
    }

    @Override
    public void m_8037_() {
        Level level = worker.m_9236_();
        if (!(level instanceof ServerLevel server)) return;

        phaseTicks++;
        // A stuck phase drops its target and restarts the trip.
        if (phaseTicks > PHASE_TIMEOUT) {
            phase = Phase.SEEK_LOAD;
            target = null;
            phaseTicks = 0;
            worker.m_21573_().m_26573_();
            return;
        }

        switch (phase) {
            case SEEK_LOAD -> tickSeekLoad(server);
            case SEEK_SATURATION -> tickSeekSaturation(server);
            case DELIVER -> tickDeliver(server);
            default -> { }
        }
    }

    private void tickSeekLoad(ServerLevel server) {
        // The target is checked again every tick and dropped if the block there no longer matches.
        if (target != null && !isLoadBlock(server.m_8055_(target))) target = null;
        if (target == null) {
            // The cooldown falls only while no target is held; when it reaches 0 a search runs and
            // the 40-tick wait starts again.
            if (--scanCooldown > 0) return;
            scanCooldown = SCAN_STRIDE;
            target = findBlock(server, SpongeBearGoal::isLoadBlock, true);
            if (target == null) { strollOnce(); return; }
        }
        // Walks to the centre of the block above the load block, since the load block itself is
        // solid.
        Vec3 dest = Vec3.m_82512_(target.m_7494_());
        worker.travelTo(dest, MOVE_SPEED);
        if (worker.m_20238_(dest) > REACH_SQR) return;
        ColonyIntelligenceBrain brain = worker.getHiveBrain();
        // Checked again on arrival because the block may have become part of a structure since the
        // search.
        if (brain != null && brain.isColonyStructureBlock(server, target)) {
            // Never take blocks from the colony's own structures.
            target = null;
            return;
        }
        // The block is broken with no drop.
        server.m_46961_(target, false);
        server.m_8767_(ParticleTypes.f_123749_, target.m_123341_() + 0.5D, target.m_123342_() + 0.5D, target.m_123343_() + 0.5D,
                6, 0.3D, 0.3D, 0.3D, 0.01D);
        target = null;
        phase = Phase.SEEK_SATURATION;
        phaseTicks = 0;
    }

    private void tickSeekSaturation(ServerLevel server) {
        if (target != null && !isSaturationBlock(server.m_8055_(target))) target = null;
        if (target == null) {
            if (--scanCooldown > 0) return;
            scanCooldown = SCAN_STRIDE;
            target = findBlock(server, SpongeBearGoal::isSaturationBlock, false);
            if (target == null) { strollOnce(); return; }
        }
        // Soak up from a dry spot beside the saturation block, never from inside the water.
        BlockPos stand = findApproach(server, target);
        if (stand == null) { target = null; strollOnce(); return; }
        Vec3 dest = Vec3.m_82512_(stand);
        worker.travelTo(dest, MOVE_SPEED);
        // Needs both to be at the standing spot and within 3 blocks of the saturation block's
        // centre.
        if (worker.m_20238_(dest) > REACH_SQR
                || worker.m_20238_(Vec3.m_82512_(target)) > 3.0D * 3.0D) return;
        if (worker.m_20069_()) return; // never soak while standing in water
        server.m_8767_(ParticleTypes.f_123769_, worker.m_20185_(), worker.m_20186_() + 0.6D, worker.m_20189_(),
                10, 0.3D, 0.2D, 0.3D, 0.02D);
        server.m_6263_(null, worker.m_20185_(), worker.m_20186_(), worker.m_20189_(),
                SoundEvents.f_11781_, SoundSource.NEUTRAL, 0.5F, 1.4F);
        target = null;
        phase = Phase.DELIVER;
        phaseTicks = 0;
    }

    /**
     * A block next to {@code saturation} the carrier can actually stand in (no fluid and no
     * collision at foot and head height, over a solid dry floor). Takes the first horizontal
     * side that fits, trying one block up before level with it.
     */
    @Nullable
    private BlockPos findApproach(ServerLevel server, BlockPos saturation) {
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos feet = saturation.m_121945_(dir).m_7494_();
            if (!isDryStandingSpot(server, feet)) {
                feet = saturation.m_121945_(dir);
                if (!isDryStandingSpot(server, feet)) continue;
            }
            return feet;
        }
        return null;
    }

    private boolean isDryStandingSpot(ServerLevel server, BlockPos feet) {
        if (!server.m_6425_(feet).m_76178_()
                || !server.m_6425_(feet.m_7494_()).m_76178_()) {
            return false;
        }
        if (!server.m_8055_(feet).m_60812_(server, feet).m_83281_()
                || !server.m_8055_(feet.m_7494_()).m_60812_(server, feet.m_7494_()).m_83281_()) {
            return false;
        }
        BlockPos floor = feet.m_7495_();
        return !server.m_8055_(floor).m_60812_(server, floor).m_83281_()
                && server.m_6425_(floor).m_76178_();
    }

    private void tickDeliver(ServerLevel server) {
        ColonyIntelligenceBrain brain = worker.getHiveBrain();
        if (brain == null) return;
        // The queen outranks the nest; the block under the queen is used. With neither, this
        // returns each tick until the phase timeout restarts the trip.
        BlockPos destination = brain.nestPos();
        if (brain.liveQueen() != null) destination = brain.liveQueen().m_20183_().m_7495_();
        if (destination == null) return;
        Vec3 dest = Vec3.m_82512_(destination);
        worker.travelTo(dest, MOVE_SPEED);
        // Delivery reach is 3 blocks, wider than the 2.5 used elsewhere.
        if (worker.m_20238_(dest) > 3.0D * 3.0D) return;

        brain.moisturizeBrood(server);
        server.m_8767_(ParticleTypes.f_123780_, worker.m_20185_(), worker.m_20186_() + 0.4D, worker.m_20189_(),
                12, 0.4D, 0.2D, 0.4D, 0.02D);
        phase = Phase.SEEK_LOAD;
        target = null;
        phaseTicks = 0;
    }

    private void strollOnce() {
        // Random point up to 8 blocks away on each horizontal axis, at the same height.
        worker.m_21573_().m_26519_(
                worker.m_20185_() + (worker.m_217043_().m_188500_() - 0.5D) * 16.0D,
                worker.m_20186_(),
                worker.m_20189_() + (worker.m_217043_().m_188500_() - 0.5D) * 16.0D,
                0.9D);
    }

    /** Blocks the carrier breaks to take up as its load. */
    private static boolean isLoadBlock(BlockState state) {
        return state.m_60713_(Blocks.f_152544_) || state.m_60713_(Blocks.f_152543_)
                || state.m_60713_(Blocks.f_220864_);
    }

    /** Something to soak up water from: a water source, or the one other soak block. */
    private static boolean isSaturationBlock(BlockState state) {
        // && binds tighter than ||: either a water source block, or the named block.
        return state.m_60819_().m_192917_(Fluids.f_76193_) && state.m_60819_().m_76170_()
                || state.m_60713_(Blocks.f_50719_);
    }

    /**
     * 48 random samples within radius horizontally and -4..4 vertically (nextInt(9) - 4); a radius
     * of 8 gives x and z offsets of -8..8. Positions that aren't loaded, are colony structure, or
     * (with requireDry) hold fluid in them or above them are skipped. The nearest match by squared
     * distance wins. Returns null when no sample matches, so a block that is present can still be
     * missed on one pass.
     */
    @Nullable
    private BlockPos findBlock(ServerLevel server, Predicate<BlockState> pred, boolean requireDry) {
        final int radius = ColonyConstants.SPONGE_SEARCH_RADIUS;
        BlockPos origin = worker.m_20183_();
        ColonyIntelligenceBrain brain = worker.getHiveBrain();
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (int i = 0; i < 48; i++) {
            BlockPos pos = origin.m_7918_(
                    server.f_46441_.m_188503_(radius * 2 + 1) - radius,
                    server.f_46441_.m_188503_(9) - 4,
                    server.f_46441_.m_188503_(radius * 2 + 1) - radius);
            if (!server.m_46749_(pos)) continue;
            if (brain != null && brain.isColonyStructureBlock(server, pos)) continue;
            if (requireDry && (!server.m_6425_(pos).m_76178_()
                    || !server.m_6425_(pos.m_7494_()).m_76178_())) continue;
            if (!pred.test(server.m_8055_(pos))) continue;
            double d = origin.m_123331_(pos);
            if (d < bestDist) {
                bestDist = d;
                // An immutable copy is kept so the stored target can't change.
                best = pos.m_7949_();
            }
        }
        return best;
    }
}
