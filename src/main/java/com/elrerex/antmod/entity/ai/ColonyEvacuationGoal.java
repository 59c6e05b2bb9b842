package com.elrerex.antmod.entity.ai;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.entity.WorkerEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Sends a non-combat worker away from danger while the colony's threat flag is
 * active.
 *
 * <p>Starts when the alarm position is within {@link #NEAR_RANGE} blocks of the
 * worker, and continues while it stays within {@link #THREAT_LEASH} blocks.
 *
 * <p>The worker flees to the nest when the nest is more than 12 blocks from the
 * alarm; otherwise it runs 16 blocks straight away from the alarm.
 */
public class ColonyEvacuationGoal extends Goal {
    private static final double NEAR_RANGE = ColonyConstants.WORKER_EVACUATION_RADIUS;
    private static final double THREAT_LEASH = 40.0d;

    private final WorkerEntity worker;

    @Nullable
    private Vec3 refuge;

    private int repathCooldown;

    public ColonyEvacuationGoal(WorkerEntity worker) {
        this.worker = worker;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        if (this.worker.m_9236_().m_5776_() || !(this.worker.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        // Combat castes never evacuate.
        if (this.worker.isCombatCaste()) {
            return false;
        }
        ColonyIntelligenceBrain brain = this.worker.getHiveBrain();
        if (brain == null || !brain.threatActive(level.m_46467_())) {
            return false;
        }
        // Throttle the alarm lookup so the whole colony doesn't run it every tick.
        if (!GoalThrottle.ready(this.worker, 5)) {
            return false;
        }
        Vec3 alarm = brain.alarmPosition(level, this.worker);
        if (alarm == null) {
            return false;
        }
        // Starting needs the alarm within 20 blocks, but staying allows up to 40, so the goal does
        // not flicker at the edge.
        return this.worker.m_20238_(alarm) <= NEAR_RANGE * NEAR_RANGE;
    }

    @Override
    public void m_8056_() {
        this.repathCooldown = 0;
        this.refuge = null;
        this.repath();
    }

    @Override
    public boolean m_8045_() {
        if (this.worker.m_9236_().m_5776_() || !(this.worker.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        ColonyIntelligenceBrain brain = this.worker.getHiveBrain();
        if (brain == null || !brain.threatActive(level.m_46467_())) {
            return false;
        }
        Vec3 alarm = brain.alarmPosition(level, this.worker);
        if (alarm == null) {
            return false;
        }
        // Don't run forever — if we're already far from the alarm, the threat
        // has either retreated or we've made it to a refuge.
        return this.worker.m_20238_(alarm) <= THREAT_LEASH * THREAT_LEASH;
    }

    @Override
    public void m_8037_() {
        // Repaths every 20 ticks, or at once when there is no refuge.
        if (--this.repathCooldown <= 0 || this.refuge == null) {
            this.repath();
        }
    }

    private void repath() {
        Level level = this.worker.m_9236_();
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        ColonyIntelligenceBrain brain = this.worker.getHiveBrain();
        if (brain == null) {
            return;
        }
        Vec3 alarm = brain.alarmPosition(serverLevel, this.worker);
        // With no alarm the cooldown is left alone, so the next tick tries again.
        if (alarm == null) {
            this.refuge = null;
            return;
        }
        this.repathCooldown = 20;

        BlockPos nest = brain.nestPos();
        // Squared comparison: the nest is used only when it is more than 12 blocks from the alarm.
        if (nest != null && nest.m_123331_(BlockPos.m_274446_(alarm)) > 12.0d * 12.0d) {
            this.refuge = Vec3.m_82512_(nest);
        } else {
            // Nest missing or too close to the danger: run 16 blocks straight
            // away from the alarm.
            Vec3 away = this.worker.m_20182_().m_82546_(alarm);
            away = new Vec3(away.f_82479_, 0.0d, away.f_82481_);
            // A worker standing right on the alarm flees along +x.
            if (away.m_165925_() < 1.0E-4d) {
                away = new Vec3(1.0d, 0.0d, 0.0d);
            }
            // Example: away (3, 0, 4) normalises to (0.6, 0, 0.8) and scales to (9.6, 0, 12.8).
            Vec3 dest = away.m_82541_().m_82490_(ColonyConstants.WORKER_REFUGE_DISTANCE);
            // The destination keeps the worker's own height and is not snapped to the ground.
            this.refuge = this.worker.m_20182_().m_82549_(dest);
        }

        this.worker.m_21573_().m_26519_(
                this.refuge.f_82479_,
                this.refuge.f_82480_,
                this.refuge.f_82481_,
                1.25d);
    }

    @Override
    public void m_8041_() {
        this.refuge = null;
        this.worker.m_21573_().m_26573_();
    }
}
