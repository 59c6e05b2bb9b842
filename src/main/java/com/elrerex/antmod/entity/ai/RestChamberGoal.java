/*
 * Sends a worker to the colony's rest block and keeps it idling there for a random spell. m_8036_
 * requires a server level, a settled colony with no siege, no target, health at least 80% of max,
 * an elapsed personal cooldown and a random draw, then stores the brain's rest position. m_8056_
 * sets the rest length and schedules the earliest next rest. m_8037_ walks the worker there and
 * counts restTicks down only after arrival. The goal ends when restTicks reaches zero, either by
 * resting it out or by hitting the travel limit.
 */
package com.elrerex.antmod.entity.ai;

import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.entity.WorkerEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Now and then sends a healthy worker of a settled, peaceful colony to the
 * hive's rest chamber, then holds it there idling for a while.
 */
public class RestChamberGoal extends Goal {

    private static final int MIN_REST_TICKS = 100;
    private static final int MAX_REST_TICKS = 300;
    private static final int MAX_TRAVEL_TICKS = 600;
    private static final int REPATH_TICKS = 20;
    /**
     * This is a squared distance, so arrival means being within 3 blocks of the rest block's
     * centre.
     */
    private static final double ARRIVAL_SQR = 3.0 * 3.0;

    private final WorkerEntity worker;
    @Nullable
    private BlockPos rest;
    private int restTicks;
    private int travelTicks;
    private int repathCooldown;
    /**
     * m_8036_ refuses before this game time. It is set in m_8056_, so it gates the next rest, not
     * the current one.
     */
    private long nextRestTick;

    public RestChamberGoal(WorkerEntity worker) {
        this.worker = worker;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (this.worker.m_9236_().m_5776_() || !(this.worker.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        ColonyIntelligenceBrain brain = this.worker.getHiveBrain();
        if (brain == null || !brain.settled() || brain.siegeActive()) {
            return false;
        }
        if (this.worker.m_5448_() != null || this.worker.m_21223_() < this.worker.m_21233_() * 0.8F) {
            return false;
        }

        long now = level.m_46467_();
        // Both the game-time gate and the draw must pass, and only a draw of 0 from m_188503_(100)
        // lets the check through.
        if (now < this.nextRestTick || this.worker.m_217043_().m_188503_(100) != 0) {
            return false;
        }

        // The hive's designated rest block is the chamber.
        BlockPos chamber = brain.restPos();
        if (chamber == null) {
            return false;
        }
        this.rest = chamber;
        return true;
    }

    @Override
    public boolean m_8045_() {
        return this.restTicks > 0 && this.rest != null;
    }

    @Override
    public void m_8056_() {
        // Rest for 5-15 seconds.
        this.restTicks = MIN_REST_TICKS + this.worker.m_217043_().m_188503_(MAX_REST_TICKS - MIN_REST_TICKS + 1);
        this.travelTicks = 0;
        this.repathCooldown = 0;
        // The next rest can come 2400 ticks later plus a draw below 4800, counted from the start
        // of this rest whatever its length.
        this.nextRestTick = this.worker.m_9236_().m_46467_() + 2400L + this.worker.m_217043_().m_188503_(4800);
    }

    @Override
    public void m_8041_() {
        this.rest = null;
        this.restTicks = 0;
        this.worker.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        BlockPos chamber = this.rest;
        if (chamber == null) {
            return;
        }

        Vec3 centre = Vec3.m_82512_(chamber);
        // restTicks drops only inside the arrival radius, so walking time does not use up the
        // rest. A worker pushed out walks back.
        if (this.worker.m_20238_(centre) <= ARRIVAL_SQR) {
            // Resting: stand still and idle at the rest block.
            this.worker.m_21573_().m_26573_();
            this.restTicks--;
            if (this.restTicks <= 0) {
                this.worker.m_21573_().m_26573_();
            } else if (this.worker.m_217043_().m_188503_(40) == 0) {
                this.worker.m_21563_().m_24946_(
                    this.worker.m_20185_() + this.worker.m_217043_().m_188583_() * 4.0,
                    this.worker.m_20186_() + this.worker.m_217043_().m_188583_() * 2.0,
                    this.worker.m_20189_() + this.worker.m_217043_().m_188583_() * 4.0
                );
            }
            return;
        }

        this.travelTicks++;
        // After 600 ticks away from the spot, zeroing restTicks makes m_8045_ false and ends the
        // goal. travelTicks is reset only in m_8056_, so it keeps counting if the worker leaves
        // and returns.
        if (this.travelTicks > MAX_TRAVEL_TICKS) {
            this.restTicks = 0;
            return;
        }
        // repathCooldown starts at 0, so the first travel tick paths at once and later ones repath
        // every 20 ticks.
        if (--this.repathCooldown <= 0) {
            this.repathCooldown = REPATH_TICKS;
            this.worker.travelTo(centre, 0.85);
        }
    }
}
