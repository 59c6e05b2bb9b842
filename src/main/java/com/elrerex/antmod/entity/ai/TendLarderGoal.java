package com.elrerex.antmod.entity.ai;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.block.FoodStoreBlock;
import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.entity.QueenEntity;
import com.elrerex.antmod.entity.WorkerEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Larder duty for foraging-capable workers of a settled colony that is not under
 * siege. A worker below 90% health walks to a stocked {@link
 * com.elrerex.antmod.block.FoodStoreBlock} and eats there; if the queen is
 * below 90% health the worker carries units from the store to her. Otherwise it
 * picks up loose store food nearby and drops it on the nearest store.
 */
public class TendLarderGoal extends Goal {
    private static final double REACH_SQR = 9.0; // within ~3 blocks of the store
    private static final double QUEEN_REACH_SQR = 25.0;
    /**
     * 6.0 is squared, about 2.45 blocks.
     */
    private static final double LUMP_REACH_SQR = 6.0; // scoop loose food within ~2.4 blocks
    private static final int WORK_TICKS = ColonyConstants.FOOD_STORE_SERVE_TICKS; // time to eat a meal / load a unit
    /**
     * Also used as the interval between path requests in repath.
     */
    private static final int RESCAN_TICKS = 20;

    /**
     * A phase means different things per duty. SERVE is eating for FEED_SELF, a pause before
     * rechecking the queen for FEED_QUEEN, and the drop at the store for STOCK.
     */
    private enum Phase { SEEK, LOAD, DELIVER, SERVE, DONE }
    private enum Duty { NONE, FEED_SELF, FEED_QUEEN, STOCK }

    private final WorkerEntity worker;
    private Duty duty = Duty.NONE;
    private Phase phase = Phase.DONE;
    @Nullable private BlockPos store;
    @Nullable private ItemEntity fetchTarget;
    @Nullable private ItemStack carried;
    private int workTimer;
    private int repathCooldown;
    private long nextScanTick;

    public TendLarderGoal(WorkerEntity worker) {
        this.worker = worker;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (worker.m_9236_().m_5776_() || !(worker.m_9236_() instanceof ServerLevel server)) return false;
        if (!worker.canTakeForagingDuty()) return false;
        ColonyIntelligenceBrain brain = worker.getHiveBrain();
        if (brain == null || !brain.settled() || brain.siegeActive()) return false;
        if (!GoalThrottle.ready(worker, 10)) return false;
        // Some store, stocked or not, must exist before hunger or loose food is even considered.
        if (brain.nearestFoodStore(server, worker.m_20182_(), false) == null) return false; // no food store
        long now = server.m_46467_();
        if (now < nextScanTick) return false;
        // Set before the decision is made, so a probe that finds nothing still waits 20 ticks.
        nextScanTick = now + RESCAN_TICKS;

        // Hunger starts below 90% health, but eating goes on until 98%. With 20 max health a
        // worker starts below 18 and eats on to 19.6.
        boolean hungrySelf = worker.m_21223_() < worker.m_21233_() * ColonyConstants.FOOD_STORE_HUNGER;
        QueenEntity queen = brain.liveQueen();
        boolean hungryQueen = queen != null && queen.m_6084_()
                && queen.m_21223_() < queen.m_21233_() * ColonyConstants.FOOD_STORE_HUNGER;

        if (hungrySelf || hungryQueen) {
            BlockPos meal = brain.nearestFoodStore(server, worker.m_20182_(), true);
            if (meal == null) return false; // hungry but the larder is bare
            this.store = meal;
            // The worker's own hunger takes priority over the queen's.
            this.duty = hungrySelf ? Duty.FEED_SELF : Duty.FEED_QUEEN;
            return true;
        }

        ItemEntity lump = nearestLooseFood(server, brain);
        if (lump == null) return false;
        // The lump goes to the store nearest the lump, not the one nearest the worker.
        BlockPos pile = brain.nearestFoodStore(server, lump.m_20182_(), false);
        if (pile == null) return false;
        this.store = pile;
        this.fetchTarget = lump;
        this.duty = Duty.STOCK;
        return true;
    }

    @Override
    public boolean m_8045_() {
        // finish() only sets duty to NONE, which ends the run here. Phase, store, fetch target and
        // any carried stack are cleared by the reset method below.
        return duty != Duty.NONE && !worker.m_9236_().m_5776_();
    }

    @Override
    public void m_8056_() {
        phase = Phase.SEEK;
        workTimer = 0;
        repathCooldown = 0;
    }

    @Override
    public void m_8041_() {
        duty = Duty.NONE;
        phase = Phase.DONE;
        store = null;
        fetchTarget = null;
        // A stack still carried, such as one interrupted mid-delivery, is released through the
        // worker and cleared, so none is held between runs.
        if (carried != null) { worker.m_19983_(carried); carried = null; }
        worker.m_21573_().m_26573_(); // halt any path in progress
        // Ending a run pushes the next probe 20 ticks out.
        nextScanTick = worker.m_9236_().m_46467_() + RESCAN_TICKS;
    }

    @Override
    public void m_8037_() {
        if (!(worker.m_9236_() instanceof ServerLevel server)) { finish(); return; }
        ColonyIntelligenceBrain brain = worker.getHiveBrain();
        BlockPos pile = store;
        if (brain == null || pile == null) { finish(); return; }
        // A feeding trip whose store has run dry while nothing is carried walks to the nearest
        // stocked store and starts over there; with none left, the run ends.
        if ((duty == Duty.FEED_SELF || duty == Duty.FEED_QUEEN) && carried == null
                && !FoodStoreBlock.hasFood(server, pile)) {
            BlockPos next = brain.nearestFoodStore(server, worker.m_20182_(), true);
            if (next == null) { finish(); return; }
            pile = next;
            store = pile;
            phase = Phase.SEEK;
        }
        Vec3 storePos = Vec3.m_82512_(pile);

        switch (duty) {
            case FEED_SELF -> tickSelfFeeding(server, pile, storePos);
            case FEED_QUEEN -> tickQueenFeeding(server, brain, pile, storePos);
            case STOCK -> tickStocking(server, pile, storePos);
            case NONE -> finish();
        }
    }

    /** Walk to the larder and eat in place while still hungry. */
    private void tickSelfFeeding(ServerLevel server, BlockPos pile, Vec3 pos) {
        switch (phase) {
            case SEEK -> {
                if (worker.m_20238_(pos) <= REACH_SQR) {
                    worker.m_21573_().m_26573_();
                    phase = Phase.SERVE;
                    workTimer = WORK_TICKS;
                } else repath(pos);
            }
            case SERVE -> {
                // Decrement-then-test means the meal comes on the 24th tick after reaching the
                // store.
                if (--workTimer > 0) return;
                boolean ate = FoodStoreBlock.serveMeal(server, pile, worker);
                // Keep eating only while meals are served and the worker is still hungry.
                boolean stillHungry = worker.m_21223_() < worker.m_21233_() * ColonyConstants.FOOD_STORE_FED;
                if (ate && stillHungry) {
                    workTimer = WORK_TICKS; // one more meal while still hungry
                } else {
                    finish();
                }
            }
            default -> finish();
        }
    }

    /** Load a unit of real food from the store and carry it to the queen. */
    private void tickQueenFeeding(ServerLevel server, ColonyIntelligenceBrain brain, BlockPos pile, Vec3 pos) {
        switch (phase) {
            case SEEK -> {
                if (worker.m_20238_(pos) <= REACH_SQR) {
                    worker.m_21573_().m_26573_();
                    phase = Phase.LOAD;
                    workTimer = WORK_TICKS;
                } else repath(pos);
            }
            case LOAD -> {
                if (--workTimer > 0) return;
                // A null unit means the store had nothing to draw, so the run ends without a
                // delivery.
                carried = FoodStoreBlock.drawUnit(server, pile);
                if (carried == null) { finish(); return; }
                phase = Phase.DELIVER;
                repathCooldown = 0;
            }
            case DELIVER -> {
                QueenEntity queen = brain.liveQueen();
                if (queen == null || !queen.m_6084_()) { finish(); return; }
                worker.m_21563_().m_24960_(queen, 30.0F, 30.0F);
                if (worker.m_20280_(queen) <= QUEEN_REACH_SQR) {
                    worker.m_21573_().m_26573_();
                    // carried is non-null here, because DELIVER is entered only after a successful
                    // draw.
                    FoodStoreBlock.nourish(server, queen, carried);
                    carried = null;
                    // Then check whether she needs another load.
                    phase = Phase.SERVE;
                    workTimer = WORK_TICKS;
                } else repath(queen.m_20182_());
            }
            // After a delivery: head back to the store while the queen is still
            // hungry and food remains, else finish.
            case SERVE -> {
                if (--workTimer > 0) return;
                QueenEntity queen = brain.liveQueen();
                boolean queenHungry = queen != null && queen.m_6084_()
                        && queen.m_21223_() < queen.m_21233_() * ColonyConstants.FOOD_STORE_FED;
                // Only the current store is checked. An empty one ends the run rather than
                // starting a search for another store.
                if (queenHungry && FoodStoreBlock.hasFood(server, pile)) {
                    phase = Phase.SEEK;
                } else {
                    finish();
                }
            }
            default -> finish();
        }
    }

    /** Fetch a loose food lump and deposit it at the store. */
    private void tickStocking(ServerLevel server, BlockPos pile, Vec3 pos) {
        switch (phase) {
            case SEEK -> {
                ItemEntity lump = fetchTarget;
                if (lump == null || !lump.m_6084_()) { finish(); return; }
                worker.m_21563_().m_24964_(lump.m_20182_());
                if (worker.m_20280_(lump) <= LUMP_REACH_SQR) {
                    worker.m_21573_().m_26573_();
                    phase = Phase.LOAD;
                    // Picking up and dropping each take half the work time, 12 ticks.
                    workTimer = WORK_TICKS / 2;
                } else repath(lump.m_20182_());
            }
            case LOAD -> {
                if (--workTimer > 0) return;
                ItemEntity lump = fetchTarget;
                fetchTarget = null;
                // Rechecked at pickup time, since the lump may have been taken, despawned or
                // changed during the 12-tick wait.
                if (lump == null || !lump.m_6084_() || !FoodStoreBlock.isStoreFood(lump.m_32055_())) {
                    finish(); // the lump was taken or despawned before we reached it
                    return;
                }
                // The stack is taken before the lump entity is removed.
                carried = lump.m_32055_().m_41777_();
                lump.m_146870_();
                server.m_5594_(null, worker.m_20183_(), SoundEvents.f_12019_,
                        SoundSource.NEUTRAL, 0.3f, 1.4f);
                phase = Phase.DELIVER;
                repathCooldown = 0;
            }
            case DELIVER -> {
                if (worker.m_20238_(pos) <= REACH_SQR) {
                    worker.m_21573_().m_26573_();
                    phase = Phase.SERVE;
                    workTimer = WORK_TICKS / 2;
                } else repath(pos);
            }
            case SERVE -> {
                if (--workTimer > 0) return;
                if (carried != null) {
                    // Drop the load on top of the store.
                    Block.m_49840_(server, pile.m_7494_(), carried);
                    carried = null;
                }
                finish();
            }
            default -> finish();
        }
    }

    private @Nullable ItemEntity nearestLooseFood(ServerLevel server, ColonyIntelligenceBrain brain) {
        AABB box = worker.m_20191_().m_82400_(ColonyConstants.FOOD_STORE_FETCH_RANGE);
        ItemEntity best = null;
        // 256 is 16 squared. The search box's corners lie farther than 16 blocks away, but only
        // lumps nearer than 16 blocks are kept.
        double bestDist = ColonyConstants.FOOD_STORE_FETCH_RANGE * ColonyConstants.FOOD_STORE_FETCH_RANGE;
        for (ItemEntity e : server.m_6443_(ItemEntity.class, box, it -> FoodStoreBlock.isStoreFood(it.m_32055_()))) {
            if (!e.m_6084_() || brain.isWithinFoodStorePile(e.m_20182_())) continue; // already in a pile
            double d = e.m_20280_(worker);
            if (d < bestDist) { bestDist = d; best = e; }
        }
        return best;
    }

    private void repath(Vec3 target) {
        // Decrements first, so a reset to 0 paths at once and then every 20 ticks.
        if (--repathCooldown > 0) return;
        repathCooldown = RESCAN_TICKS;
        worker.travelTo(target, 1.0);
    }

    private void finish() {
        duty = Duty.NONE;
    }
}
