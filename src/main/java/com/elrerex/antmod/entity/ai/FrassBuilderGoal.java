package com.elrerex.antmod.entity.ai;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.block.FrassWallBlock;
import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.brain.FrassOrder;
import com.elrerex.antmod.entity.FrassPlastererEntity;
import com.elrerex.antmod.registry.ModBlocks;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Gathers loose earth (dirt, sand, gravel, clay) and turns each load into a frass wall cell
 * for the colony's defence order or, once that is done, its bridge order.
 */
public class FrassBuilderGoal extends Goal {

    private static final double MOVE_SPEED = 1.0;
    private static final int SCAN_STRIDE = 40;

    /**
     * A material target not reached in GATHER_TIMEOUT ticks is dropped (it may lie buried out of
     * reach). REACH_SQR is a squared distance: 6.25 means within 2.5 blocks of the target's centre,
     * for both digging and placing.
     */
    private static final int GATHER_TIMEOUT = 200; private static final double REACH_SQR = 6.25;

    private final FrassPlastererEntity worker;
    @Nullable private FrassOrder activeOrder;
    @Nullable private BlockPos materialTarget;
    @Nullable private BlockPos buildTarget;
    private boolean carrying;
    private int scanCooldown;
    private int gatherTicks;

    public FrassBuilderGoal(FrassPlastererEntity worker) {
        this.worker = worker;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (worker.m_9236_().m_5776_()) return false;
        ColonyIntelligenceBrain brain = worker.getHiveBrain();
        return brain != null && brain.settled() && order(brain) != null;
    }

    @Override
    public boolean m_8045_() {
        // Re-runs the start checks, so losing the brain, the brain no longer being settled, or
        // both orders finishing all end the goal.
        if (!m_8036_()) return false;
        FrassOrder order = order();
        return order != null && !order.isComplete();
    }

    @Override
    public void m_8056_() {
        // With scanCooldown at 0 the first gather tick scans at once, because the pre-decrement
        // makes it -1.
        activeOrder = null; materialTarget = null; buildTarget = null;
        carrying = false; scanCooldown = 0; gatherTicks = 0;
    }

    @Override
    public void m_8041_() {
        activeOrder = null; materialTarget = null; buildTarget = null;
        worker.m_21573_().m_26573_();
        worker.releaseClimbControl();
    }

    @Override
    public void m_8037_() {
        Level level = worker.m_9236_();
        if (!(level instanceof ServerLevel server)) return;
        ColonyIntelligenceBrain brain = worker.getHiveBrain();
        if (brain == null) return;
        if (carrying) {
            tickBuild(server, brain);
        } else {
            tickGather(server, brain);
        }
    }

    private void tickGather(ServerLevel server, ColonyIntelligenceBrain brain) {
        // Counts ticks spent on the current material target.
        gatherTicks++;
        // Drop the target once it is no longer material, has become part of the colony, or has not
        // been reached in time.
        if (materialTarget != null && (gatherTicks > GATHER_TIMEOUT
                || !isMaterial(server.m_8055_(materialTarget))
                || brain.isColonyStructureBlock(server, materialTarget))) {
            materialTarget = null;
        }
        if (materialTarget == null) {
            // A material scan runs at most once every SCAN_STRIDE (40) ticks while there is no
            // target.
            if (--scanCooldown > 0) return;
            scanCooldown = SCAN_STRIDE;
            materialTarget = findMaterial(server, brain);
            gatherTicks = 0;
            if (materialTarget == null) {
                // Nothing found (in and near the nest all is colony structure): head for the
                // surface mouth above the nest and scan on from there.
                worker.travelTo(Vec3.m_82512_(server.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        brain.nestPos())), MOVE_SPEED);
                return;
            }
        }
        Vec3 targetVec = Vec3.m_82512_(materialTarget);
        worker.travelTo(targetVec, MOVE_SPEED);
        // Walking is requested again every tick until the ant is within reach.
        if (worker.m_20238_(targetVec) > REACH_SQR) return;
        // Re-check on arrival: the block may have become part of the colony
        // while it was being approached.
        if (brain.isColonyStructureBlock(server, materialTarget)) {
            materialTarget = null;
            return;
        }
        // Pick the block up; the ant now carries one load.
        server.m_46961_(materialTarget, false);
        server.m_8767_(ParticleTypes.f_123749_, materialTarget.m_123341_() + 0.5,
                materialTarget.m_123342_() + 0.5, materialTarget.m_123343_() + 0.5, 6, 0.3, 0.3, 0.3, 0.01);
        materialTarget = null;
        carrying = true;
    }

    private void tickBuild(ServerLevel server, ColonyIntelligenceBrain brain) {
        FrassOrder order = order(brain);
        if (order == null || order.isComplete()) {
            carrying = false; buildTarget = null;
            return;
        }
        // The defence order has replaced the bridge order, or the reverse. A cell chosen for the
        // old order is dropped.
        if (order != activeOrder) {
            activeOrder = order;
            buildTarget = null;
        }
        // The cell is chosen again if it became a protected corridor or can no longer take a wall.
        // The next cell is picked near the ant's current position.
        if (buildTarget == null
                || brain.isProtectedCorridor(buildTarget)
                || !FrassWallBlock.canPlaceAt(server, buildTarget)) {
            buildTarget = order.nextBuildCell(server, worker.m_20183_(),
                    brain::isProtectedCorridor);
            if (buildTarget == null) return; // no cell to build right now; the load is kept
        }
        Vec3 targetVec = Vec3.m_82512_(buildTarget);
        worker.travelTo(targetVec, MOVE_SPEED);
        if (worker.m_20238_(targetVec) > REACH_SQR) return;
        // The cell may have been filled meanwhile; then the load is kept for the next cell.
        BlockPos cell = buildTarget;
        if (FrassWallBlock.canPlaceAt(server, cell)) {
            server.m_46597_(cell, ModBlocks.FRASS_WALL.get().m_49966_());
            server.m_8767_(ParticleTypes.f_123797_, cell.m_123341_() + 0.5,
                    cell.m_123342_() + 0.5, cell.m_123343_() + 0.5, 5, 0.25, 0.25, 0.25, 0.02);
            server.m_6263_(null, cell.m_123341_() + 0.5, cell.m_123342_() + 0.5, cell.m_123343_() + 0.5,
                    ModBlocks.FRASS_WALL.get().m_49966_().m_60827_().m_56777_(),
                    SoundSource.BLOCKS, 0.6F, 1.1F);
            brain.reportFrassPlaced(cell);
            carrying = false;
        }
        // Cleared whether or not the wall was placed, so every load starts from a freshly chosen
        // cell.
        buildTarget = null;
    }

    /** The defence order comes first; otherwise the bridge order. */
    @Nullable
    private FrassOrder order() {
        return order(worker.getHiveBrain());
    }

    @Nullable
    private FrassOrder order(@Nullable ColonyIntelligenceBrain brain) {
        if (brain == null) return null;
        FrassOrder defence = brain.frassOrder();
        if (defence != null && !defence.isComplete()) return defence;
        FrassOrder bridge = brain.bridgeOrder();
        return bridge != null && !bridge.isComplete() ? bridge : null;
    }

    private static boolean isMaterial(BlockState state) {
        return state.m_204336_(BlockTags.f_144274_) || state.m_204336_(BlockTags.f_13029_)
                || state.m_60713_(Blocks.f_49994_) || state.m_60713_(Blocks.f_50129_)
                || state.m_60713_(Blocks.f_152544_) || state.m_60713_(Blocks.f_220864_);
    }

    @Nullable
    private BlockPos findMaterial(ServerLevel server, ColonyIntelligenceBrain brain) {
        int range = ColonyConstants.FRASS_MATERIAL_RANGE;
        BlockPos origin = worker.m_20183_();
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        // Makes 48 random probes in a box 33 wide, 9 high (dy -4..4) and 33 deep around the ant,
        // and keeps the closest hit. A miss does not mean there is no material in range.
        for (int attempt = 0; attempt < 48; attempt++) {
            BlockPos probe = origin.m_7918_(server.f_46441_.m_188503_(range * 2 + 1) - range,
                    server.f_46441_.m_188503_(9) - 4,
                    server.f_46441_.m_188503_(range * 2 + 1) - range);
            // Skips unloaded positions, colony structure, and probes where the m_76178_ check
            // fails at the probe or the block above it.
            if (!server.m_46749_(probe) || brain.isColonyStructureBlock(server, probe)
                    || !server.m_6425_(probe).m_76178_()
                    || !server.m_6425_(probe.m_7494_()).m_76178_()) continue;
            if (!isMaterial(server.m_8055_(probe))) continue;
            // Squared distance, which is enough for ranking.
            double distance = origin.m_123331_(probe);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = probe.m_7949_();
            }
        }
        return best;
    }
}
