/*
 * Carries fertiliser item entities, one item at a time, from the ground onto the colony's refuse
 * position. m_8036_ picks the nearest pellet outside the pile area, on a rescan schedule staggered
 * per worker. m_8037_ then steps through the phases SEEK, LIFT, HAUL and LAY. Each phase ends in
 * DONE, which makes m_8045_ stop the goal. The single carried item lives in carriedFrass until it
 * is set down as a refuse pile block or dropped back as an item, including when the goal is
 * stopped partway.
 */
package com.elrerex.antmod.entity.ai;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.entity.WorkerEntity;
import com.elrerex.antmod.registry.ModBlocks;
import com.elrerex.antmod.registry.ModItems;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Workers fetch loose fertiliser pellets and lay them on the colony's refuse pile.
 */
public class HaulMiddenGoal extends Goal {

    /**
     * Base gap between pellet scans; each worker adds its id modulo this, so workers scan at
     * different offsets.
     */
    private static final int RESCAN_TICKS = 40;
    /**
     * A whole haul is abandoned after 600 ticks, whatever phase it has reached.
     */
    private static final int MAX_ATTEMPT_TICKS = 600;
    /**
     * Squared reaches: 1.5 blocks from the worker to a pellet, and 3 blocks to the centre of the
     * refuse block before laying.
     */
    private static final double FRASS_REACH_SQR = 1.5 * 1.5;
    private static final double PILE_REACH_SQR = 3.0 * 3.0;

    private final WorkerEntity worker;

    /**
     * DONE between runs; m_8056_ sets SEEK, and finish() returns to DONE, which ends the goal at
     * the next m_8045_ check.
     */
    private Phase phase = Phase.DONE;
    @Nullable private ItemEntity frassTarget;
    /**
     * A one-count stack while hauling; null when the worker's hands are empty.
     */
    @Nullable private ItemStack carriedFrass;
    private int workTimer;
    private int repathCooldown;
    private int attemptTicks;
    /**
     * Game time before which m_8036_ will not scan again; m_8041_ also pushes it forward.
     */
    private long nextScanTick;

    public HaulMiddenGoal(WorkerEntity worker) {
        this.worker = worker;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        Level level = worker.m_9236_();
        if (!(level instanceof ServerLevel server)) return false;
        if (!worker.canTakeForagingDuty()) return false; // only ants free for foraging duty
        ColonyIntelligenceBrain brain = worker.getHiveBrain();
        if (brain == null || !brain.settled() || brain.siegeActive()) return false;
        BlockPos refuse = brain.refusePos();
        if (refuse == null) return false;
        long now = server.m_46467_();
        if (now < nextScanTick) return false;
        // Set before the scan, so a scan that finds nothing still waits. For example, id 97 gives
        // 40 + 17 = 57 ticks until the next scan.
        nextScanTick = now + RESCAN_TICKS + (worker.m_19879_() % RESCAN_TICKS);
        ItemEntity frass = nearestFrass(server, refuse);
        if (frass != null) {
            // m_8056_ does not clear this, so the pellet chosen here becomes the SEEK target.
            frassTarget = frass;
            return true;
        }
        return false;
    }

    @Override
    public boolean m_8045_() {
        return phase != Phase.DONE;
    }

    @Override
    public void m_8056_() {
        phase = Phase.SEEK;
        workTimer = 0;
        repathCooldown = 0;
        attemptTicks = 0;
    }

    @Override
    public void m_8041_() {
        phase = Phase.DONE;
        frassTarget = null;
        worker.m_21573_().m_26573_();
        // After any stop the next scan waits a flat 40 ticks, without the per-worker offset.
        nextScanTick = worker.m_9236_().m_46467_() + RESCAN_TICKS;
        // Interrupted with fertiliser in hand: drop it rather than let it vanish.
        if (worker.m_9236_() instanceof ServerLevel server && carriedFrass != null) {
            dropFrass(server, worker.m_20183_().m_7494_());
        }
    }

    @Override
    public void m_8037_() {
        Level level = worker.m_9236_();
        if (!(level instanceof ServerLevel server)) {
            finish();
            return;
        }
        // Counted across every phase, so a path that never arrives still ends the haul.
        if (++attemptTicks > MAX_ATTEMPT_TICKS) {
            finish();
            return;
        }
        ColonyIntelligenceBrain brain = worker.getHiveBrain();
        BlockPos refuse = brain == null ? null : brain.refusePos();
        if (refuse == null) {
            // With no refuse position, any pellet being carried is dropped one block above the
            // worker before the haul ends.
            dropFrass(server, worker.m_20183_().m_7494_());
            finish();
            return;
        }

        switch (phase) {
            case SEEK -> {
                ItemEntity target = frassTarget;
                if (target == null || !target.m_6084_()
                        || !target.m_32055_().m_150930_(ModItems.ANT_FERTILIZER.get())) {
                    finish();
                    return;
                }
                // In reach, the worker stops and waits 8 LIFT ticks before taking the pellet.
                if (worker.m_20280_(target) <= FRASS_REACH_SQR) {
                    worker.m_21573_().m_26573_();
                    phase = Phase.LIFT;
                    workTimer = 8;
                } else {
                    repath(target.m_20182_());
                }
            }
            case LIFT -> {
                ItemEntity target = frassTarget;
                if (target == null || !target.m_6084_()) {
                    finish();
                    return;
                }
                // LIFT tolerates twice the squared reach, about 2.1 blocks, before falling back to
                // SEEK; going back to SEEK restarts the 8-tick wait on the next arrival.
                if (worker.m_20280_(target) > FRASS_REACH_SQR * 2.0) {
                    phase = Phase.SEEK;
                    return;
                }
                if (--workTimer > 0) return;
                // Copies the ground stack, trims the copy to one item and shrinks the ground stack
                // by one. A stack of 3 leaves 2 on the ground; a stack of 1 is emptied and its
                // entity removed.
                ItemStack stack = target.m_32055_().m_41777_();
                stack.m_41764_(1);
                this.carriedFrass = stack;
                target.m_32055_().m_41774_(1);
                if (target.m_32055_().m_41619_()) target.m_146870_();
                server.m_5594_(null, target.m_20183_(),
                        SoundEvents.f_12019_, SoundSource.NEUTRAL, 0.3F, 1.5F);
                phase = Phase.HAUL;
                // Reset so that HAUL requests a path on its first tick.
                repathCooldown = 0;
            }
            case HAUL -> {
                if (worker.m_20238_(Vec3.m_82512_(refuse)) <= PILE_REACH_SQR) {
                    worker.m_21573_().m_26573_();
                    phase = Phase.LAY;
                    workTimer = 8;
                } else {
                    repath(Vec3.m_82512_(refuse));
                }
            }
            case LAY -> {
                // After 8 ticks LAY deposits once and finishes, whether or not a spot was found.
                if (--workTimer > 0) return;
                BlockPos spot = depositSpot(server, refuse);
                if (spot != null) {
                    layRefuse(server, spot);
                } else {
                    dropFrass(server, worker.m_20183_().m_7494_());
                }
                finish();
            }
            default -> finish();
        }
    }

    /**
     * carriedFrass is cleared before anything is placed, so the same pellet cannot be laid twice.
     * A refuse pile goes down only where the block is loaded and replaceable and sits on a block
     * with a non-empty collision shape; otherwise the pellet returns as an item one block higher.
     */
    private void layRefuse(ServerLevel server, BlockPos spot) {
        ItemStack stack = carriedFrass;
        carriedFrass = null;
        if (stack == null) return;
        BlockPos place = spot.m_7949_();
        if (server.m_46749_(place) && server.m_8055_(place).m_247087_()
                && !server.m_8055_(place.m_7495_()).m_60812_(
                        server, place.m_7495_()).m_83281_()) {
            // Flag 3 updates neighbours and sends the change to clients.
            server.m_7731_(place, ModBlocks.REFUSE_PILE.get().m_49966_(), 3);
            server.m_5594_(null, place, SoundEvents.f_12392_,
                    SoundSource.BLOCKS, 0.35F, 1.2F);
        } else {
            spawnFrassItem(server, place.m_7494_(), stack);
        }
    }

    private void dropFrass(ServerLevel server, BlockPos spot) {
        ItemStack stack = carriedFrass;
        carriedFrass = null;
        if (stack != null) spawnFrassItem(server, spot, stack);
    }

    private void spawnFrassItem(ServerLevel server, BlockPos spot, ItemStack stack) {
        // Spawns the item centred on the block, just above its floor.
        ItemEntity pellet = new ItemEntity(server, spot.m_123341_() + 0.5, spot.m_123342_() + 0.05,
                spot.m_123343_() + 0.5, stack);
        pellet.m_32060_();
        server.m_7967_(pellet);
        server.m_5594_(null, spot, SoundEvents.f_11996_,
                SoundSource.BLOCKS, 0.3F, 1.4F);
    }

    @Nullable
    private ItemEntity nearestFrass(ServerLevel server, BlockPos refuse) {
        Vec3 centre = Vec3.m_82512_(refuse);
        double pileSqr = 16.0; // within 4 blocks of the pile: already hauled
        ItemEntity best = null;
        // Starts at the squared haul range, so only items strictly closer than MIDDEN_HAUL_RANGE
        // count, even though the entity query uses a box.
        double bestDistance = ColonyConstants.MIDDEN_HAUL_RANGE * ColonyConstants.MIDDEN_HAUL_RANGE;
        for (ItemEntity item : server.m_6443_(ItemEntity.class,
                worker.m_20191_().m_82400_(ColonyConstants.MIDDEN_HAUL_RANGE),
                entity -> entity.m_6084_()
                        && entity.m_32055_().m_150930_(ModItems.ANT_FERTILIZER.get()))) {
            // Items already lying within 4 blocks of the pile centre are skipped, so finished
            // loads are not fetched again.
            if (item.m_20238_(centre) <= pileSqr) continue;
            double distance = item.m_20280_(worker);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = item;
            }
        }
        return best;
    }

    @Nullable
    private BlockPos depositSpot(ServerLevel level, BlockPos refuse) {
        ColonyIntelligenceBrain brain = worker.getHiveBrain();
        // Search from two above the pile downward, first straight over it, then at
        // random neighbouring columns.
        for (int dy = 2; dy >= -3; dy--) {
            for (int attempt = 0; attempt < 6; attempt++) {
                // Each offset is -1, 0 or 1. Attempt 0 is always the column over the pile; later
                // random attempts may repeat it.
                int dx = attempt == 0 ? 0 : level.f_46441_.m_188503_(3) - 1;
                int dz = attempt == 0 ? 0 : level.f_46441_.m_188503_(3) - 1;
                BlockPos spot = refuse.m_7918_(dx, dy, dz);
                // An unloaded position ends the whole search with null instead of trying further
                // spots.
                if (!level.m_46749_(spot)) return null;
                if (brain != null && brain.isProtectedCorridor(spot)) continue;
                // Because rows are searched from +2 down to -3, the highest replaceable spot
                // resting on a collidable block wins.
                if (!level.m_8055_(spot).m_247087_()) continue;
                if (level.m_8055_(spot.m_7495_()).m_60812_(
                        level, spot.m_7495_()).m_83281_()) continue;
                return spot;
            }
        }
        return null;
    }

    /**
     * Shared by SEEK and HAUL. It counts down one per tick and issues a new path every 20 ticks; a
     * cooldown of 0 or less paths at once.
     */
    private void repath(Vec3 target) {
        if (--repathCooldown <= 0) {
            repathCooldown = 20;
            worker.travelTo(target, 1.0);
        }
    }

    private void finish() {
        phase = Phase.DONE;
    }

    private enum Phase { SEEK, LIFT, HAUL, LAY, DONE }
}
