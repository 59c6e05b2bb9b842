/*
 * Runs a soldier's attacks as a small state machine over Mode. The start check counts down all
 * five cooldowns, picks a target through chooseTarget, and picks one mode from the squared
 * distance, the prey's kind and the cooldowns. The per-tick method then advances that mode with
 * modeTicks until it sets Mode.NONE, which makes the continue check fail so the stop method clears
 * the state. A pounce that lands binds the soldier on top of its prey with physicsHeld and a
 * SwarmHold record, and the stop method undoes both. Cooldowns are lowered only in tickCooldowns,
 * which only the start check calls.
 */
package com.elrerex.antmod.entity.ai;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.combat.ArmorTorn;
import com.elrerex.antmod.combat.CombatTargets;
import com.elrerex.antmod.combat.SwarmHold;
import com.elrerex.antmod.entity.SoldierEntity;
import com.elrerex.antmod.entity.WorkerEntity;
import com.elrerex.antmod.registry.ModDamageTypes;
import com.elrerex.antmod.registry.ModEffects;

import java.util.EnumSet;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Soldier combat. Hunts the colony's siege target when one is set, else the soldier's own
 * target, else (at high IQ) the mightiest prey in range, else the nearest prey. Depending on
 * distance and cooldowns it pounces onto pounceable prey and holds on while alarming the
 * nearby workers, stings armored prey at close range, breaches with a lunging knockback blow
 * that tears armor, spits acid at range, or bites.
 */
public class SoldierCombatGoal extends Goal {

    /**
     * Radius handed to CombatTargets when it looks for the mightiest or the nearest prey.
     */
    private static final double SEARCH_RANGE = 24.0D;
    /**
     * Each range below is squared so it compares directly with the squared distance from m_20280_;
     * the 3-block bite reach becomes 9.0.
     */
    private static final double BITE_REACH_SQR = 3.0D * 3.0D;
    private static final double BREACH_MIN_SQR = 6.0D * 6.0D;
    private static final double BREACH_MAX_SQR = 10.0D * 10.0D;
    /**
     * The spit band (3 to 16 blocks) contains the breach band (6 to 10), and breach is tested
     * first, so in that band spitting happens only while breach is cooling down.
     */
    private static final double SPIT_RANGE_SQR = 16.0D * 16.0D;
    private static final double POUNCE_RANGE_SQR = 4.0D * 4.0D;

    /**
     * Paired WINDUP/STRIKE, LUNGE and LEAP/HOLD values are consecutive stages of one attack; NONE
     * means no attack is running and ends the goal.
     */
    private enum Mode { NONE, BITE, SPIT, BREACH_WINDUP, BREACH_LUNGE, STINGER_WINDUP, STINGER_STRIKE, POUNCE_LEAP, POUNCE_HOLD }

    private final SoldierEntity soldier;
    @Nullable private LivingEntity target;
    private Mode mode = Mode.NONE;
    /**
     * Ticks spent in the current mode; reset at each mode change and, in POUNCE_HOLD, used to pace
     * the refreshes and bites.
     */
    private int modeTicks;
    /**
     * Ticks of pounce hold left; set to 140 by attach and counted down by hold.
     */
    private int holdTicks;
    /**
     * Whether the breach blow has landed in this run; reset only in the start method, so each new
     * run can strike again.
     */
    private boolean struck;
    /**
     * Set by attach when it changes the soldier's gravity and collision flags, so the stop method
     * restores them even after hold has already set mode to NONE.
     */
    private boolean physicsHeld;
    /**
     * Cooldowns are in ticks and only ever counted down to zero; each attack sets its own.
     */
    private int biteCooldown;
    private int spitCooldown;
    private int breachCooldown;
    private int stingerCooldown;
    private int pounceCooldown;

    public SoldierCombatGoal(SoldierEntity soldier) {
        this.soldier = soldier;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    /**
     * Start check. Tested in priority order: pounce, sting, breach, spit, bite. At 8 blocks (64.0)
     * a ready breach wins; with breach on cooldown, spit is chosen. At exactly 3 blocks (9.0) both
     * the spit and bite ranges include the distance, and spit, tested first, wins.
     */
    @Override
    public boolean m_8036_() {
        if (soldier.m_9236_().m_5776_() || !(soldier.m_9236_() instanceof ServerLevel)) return false;
        // Cooldowns drop on every call, even when the throttle below then refuses, so they keep
        // running while the goal is idle.
        tickCooldowns();
        if (!GoalThrottle.ready(soldier, 5)) return false;
        LivingEntity pick = chooseTarget();
        if (pick == null) return false;
        // The target is stored even when no mode fits and false is returned; it is reset in the
        // stop method.
        this.target = pick;
        double distSqr = soldier.m_20280_(pick);
        if (CombatTargets.isPounceable(pick) && distSqr <= POUNCE_RANGE_SQR && pounceCooldown <= 0) {
            mode = Mode.POUNCE_LEAP; return true;
        }
        // Stinger before close-range bite: vs armor, sting within a few blocks and clamp them down.
        if (distSqr <= BITE_REACH_SQR && CombatTargets.isArmored(pick) && stingerCooldown <= 0) {
            mode = Mode.STINGER_WINDUP; return true;
        }
        if (distSqr >= BREACH_MIN_SQR && distSqr <= BREACH_MAX_SQR && breachCooldown <= 0) {
            mode = Mode.BREACH_WINDUP; return true;
        }
        if (distSqr >= BITE_REACH_SQR && distSqr <= SPIT_RANGE_SQR && spitCooldown <= 0) {
            mode = Mode.SPIT; return true;
        }
        if (distSqr <= BITE_REACH_SQR && biteCooldown <= 0) {
            mode = Mode.BITE; return true;
        }
        return false;
    }

    /**
     * Continue only while a mode is active and the target is alive, not removed and within 64
     * blocks (4096.0 squared).
     */
    @Override
    public boolean m_8045_() {
        return mode != Mode.NONE && target != null && target.m_6084_() && !target.m_213877_()
                && soldier.m_20280_(target) <= 64.0D * 64.0D;
    }

    /**
     * Counters reset here so a stale modeTicks or struck flag from the last run can't skip a
     * windup or block a new strike.
     */
    @Override
    public void m_8056_() {
        modeTicks = 0;
        holdTicks = 0;
        struck = false;
        soldier.m_21573_().m_26573_();
        if (target != null) soldier.m_21563_().m_24960_(target, 30f, 30f);
    }

    /**
     * Stop: the swarm hold is released here only if the goal stops while still holding.
     */
    @Override
    public void m_8041_() {
        if (mode == Mode.POUNCE_HOLD && target != null) {
            SwarmHold.release(target, soldier.m_20148_());
        }
        if (physicsHeld) {
            soldier.f_19794_ = false;
            soldier.m_20242_(false);
            physicsHeld = false;
        }
        mode = Mode.NONE;
        modeTicks = 0;
        this.target = null;
        soldier.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        LivingEntity victim = this.target;
        if (victim == null) return;
        soldier.m_21563_().m_24960_(victim, 30f, 30f);
        ServerLevel server = (ServerLevel) soldier.m_9236_();

        switch (mode) {
            // Bites once, on the first tick and only if in reach; the cooldown of 20 is set only
            // when that attack is made. The mode lasts 5 ticks (modeTicks 0 to 4).
            case BITE -> {
                if (modeTicks == 0 && soldier.m_20280_(victim) <= BITE_REACH_SQR) {
                    soldier.m_7327_(victim);
                    biteCooldown = 20;
                }
                modeTicks++;
                if (modeTicks > 4) mode = Mode.NONE;
            }
            case SPIT -> {
                // Spit fires on the first tick; the mode then idles until modeTicks passes 6, 7
                // ticks in all.
                if (modeTicks == 0) spit(server, victim);
                modeTicks++;
                if (modeTicks > 6) mode = Mode.NONE;
            }
            case BREACH_WINDUP -> {
                // Stands still for 8 ticks before switching to the lunge with a fresh modeTicks.
                soldier.m_21573_().m_26573_();
                modeTicks++;
                if (modeTicks >= 8) { mode = Mode.BREACH_LUNGE; modeTicks = 0; }
            }
            case BREACH_LUNGE -> {
                if (!struck) {
                    // The leap sets velocity again on every tick until the blow lands, so the
                    // soldier keeps steering at the moving target.
                    leapToward(victim, 0.9D);
                    // A squared distance of 13.0 is about 3.6 blocks. A lunge that never comes this
                    // close ends after 27 ticks and sets no breach cooldown.
                    if (soldier.m_20280_(victim) <= 13.0D) {
                        breachStrike(server, victim);
                        struck = true;
                        modeTicks = 20; // recover a moment after the blow lands
                    }
                }
                modeTicks++;
                // After a hit, modeTicks jumps to 20 and rises past 26 after 7 more ticks, which
                // ends the mode.
                if (modeTicks > 26) mode = Mode.NONE;
            }
            case STINGER_WINDUP -> {
                soldier.m_21573_().m_26573_();
                // A squared distance of 18.0 is about 4.2 blocks. If the prey escapes during the
                // windup, the sting is dropped and no stinger cooldown is set.
                if (soldier.m_20280_(victim) > 18.0D) { mode = Mode.NONE; break; }
                modeTicks++;
                // The clamp lands on the 10th tick in range, and the strike mode starts counting
                // from zero.
                if (modeTicks >= 10) { stingerClamp(server, victim); mode = Mode.STINGER_STRIKE; modeTicks = 0; }
            }
            case STINGER_STRIKE -> {
                // Strike once on the first tick; the mode ends once modeTicks passes 12.
                if (modeTicks == 0) stingerStrike(server, victim);
                modeTicks++;
                if (modeTicks > 12) mode = Mode.NONE;
            }
            case POUNCE_LEAP -> {
                // Jump toward the target, climbing by the gap to its top; latch on once above it.
                if (!victim.m_6084_() || victim.m_213877_()) { pounceCooldown = 200; mode = Mode.NONE; break; }
                double dx = victim.m_20185_() - soldier.m_20185_();
                double dz = victim.m_20189_() - soldier.m_20189_();
                double horiz = Math.sqrt(dx * dx + dz * dz);
                double gap = Math.max(0.0D, victim.m_20191_().f_82292_ - (soldier.m_20186_() + soldier.m_20206_()));
                // Velocity is left as it is when nearly straight above, where dividing by horiz
                // would blow up the direction.
                if (horiz > 0.05D) {
                    // Horizontal speed is one tenth of the distance, clamped to 0.12..0.55; at 3
                    // blocks with a 1-block gap this gives v = 0.3 and up = 0.18.
                    double v = Math.min(0.55D, Math.max(0.12D, horiz / 10.0D));
                    double up = Math.min(0.55D, gap / 10.0D + 0.08D);
                    soldier.m_20334_(dx / horiz * v, up, dz / horiz * v);
                }
                // Latches when within 2 blocks horizontally and the soldier's top is no more than
                // half a block under the victim's top.
                boolean overhead = horiz <= 2.0D
                        && soldier.m_20186_() + soldier.m_20206_() >= victim.m_20191_().f_82292_ - 0.5D;
                if (overhead) { attach(server, victim); break; }
                modeTicks++;
                // A leap that never gets overhead ends after 31 ticks with a 200-tick pounce
                // cooldown.
                if (modeTicks > 30) { pounceCooldown = 200; mode = Mode.NONE; }
            }
            case POUNCE_HOLD -> hold(server, victim);
            default -> {
            }
        }
    }

    /** Ride the mark: stay on top of it, refresh the swarm hold and alarm, and bite every second. */
    private void hold(ServerLevel server, LivingEntity victim) {
        // A dead or removed victim ends the hold with the shorter 200-tick cooldown; a full hold
        // ends with 400.
        if (!victim.m_6084_() || victim.m_213877_()) {
            pounceCooldown = 200;
            mode = Mode.NONE;
            return;
        }
        double clingY = victim.m_20191_().f_82292_ - 0.05D;
        // Re-placed on the victim's top each tick with zero velocity and zero fall distance, so
        // the soldier rides along and takes no fall damage.
        soldier.m_6034_(victim.m_20185_(), clingY, victim.m_20189_());
        soldier.m_20256_(Vec3.f_82478_);
        soldier.f_19789_ = 0.0F;
        // modeTicks starts at 0, so the first hold tick refreshes at once. Over the 140 ticks of a
        // full hold it refreshes 14 times and bites 7 times (at 0, 20, ..., 120).
        if (modeTicks % 10 == 0) {
            SwarmHold.attach(victim, soldier.m_20148_(), server.m_46467_());
            alarmWorkers(server, victim);
        }
        if (modeTicks % 20 == 0) soldier.m_7327_(victim);
        if (--holdTicks <= 0) {
            pounceCooldown = 400;
            mode = Mode.NONE;
        }
        modeTicks++;
    }

    /** Seize the prey: stop climbing, bind above the mark, and open the swarm hold record. */
    private void attach(ServerLevel server, LivingEntity victim) {
        // Switches the mode and clears gravity and collision for the soldier, recording this in
        // physicsHeld so the stop method can restore them.
        mode = Mode.POUNCE_HOLD;
        modeTicks = 0;
        holdTicks = 140; // ~7 seconds of swarm on the mark
        physicsHeld = true;
        soldier.m_20242_(true);
        soldier.f_19794_ = true;
        soldier.m_21573_().m_26573_();
        SwarmHold.attach(victim, soldier.m_20148_(), server.m_46467_());
        alarmWorkers(server, victim);
    }

    private void alarmWorkers(ServerLevel server, LivingEntity victim) {
        // Alarm: each worker in a box grown by 24 blocks around the soldier gets a bonus lasting
        // 40 ticks. Because hold calls this every 10 ticks, the bonus never lapses while the hold
        // lasts.
        long now = server.m_46467_();
        for (WorkerEntity worker : server.m_45976_(WorkerEntity.class,
                soldier.m_20191_().m_82400_(24.0D))) {
            // Reference comparison: only workers holding the very same brain object are alarmed.
            if (worker.getHiveBrain() != soldier.getHiveBrain()) continue;
            worker.setSwarmBonusUntil(now + 40L);
        }
    }

    /** Closing leap toward the middle of the target. */
    private void leapToward(LivingEntity victim, double strength) {
        // Velocity is set, not added: the offset to the victim's mid-height times strength, with
        // 0.2 added to the vertical and a floor of 0.2. A victim 5 blocks away, level and 2 high,
        // gives (4.5, 1.1, 0) at strength 0.9.
        Vec3 toward = victim.m_20182_().m_82520_(0.0D, victim.m_20206_() * 0.5D, 0.0D).m_82546_(soldier.m_20182_());
        soldier.m_20334_(toward.f_82479_ * strength, Math.max(0.2D, toward.f_82480_ * strength + 0.2D), toward.f_82481_ * strength);
    }

    /** Acid spit: half-damage hit with a burn, and a particle jet from the eyes to the target. */
    private void spit(ServerLevel server, LivingEntity victim) {
        // Half the attack damage; the burn is applied only if the damage call reports the hit
        // took.
        float hit = (float) (soldier.m_21133_(Attributes.f_22281_) * 0.5D);
        if (victim.m_6469_(soldier.m_269291_().m_269333_(soldier), hit)) {
            ModEffects.injectBurn(victim, 0, ColonyConstants.CHEMICAL_BURN_DURATION);
        }
        Vec3 from = soldier.m_146892_();
        Vec3 to = victim.m_20182_().m_82520_(0.0D, victim.m_20206_() * 0.5D, 0.0D);
        // Midpoint between eyes and target, so one particle puff sits along the path and another
        // sits at the target.
        Vec3 mid = from.m_82549_(to.m_82546_(from).m_82490_(0.5D));
        server.m_8767_(ParticleTypes.f_123764_, mid.f_82479_, mid.f_82480_, mid.f_82481_, 12, 0.15D, 0.15D, 0.15D, 0.02D);
        server.m_8767_(ParticleTypes.f_123764_, to.f_82479_, to.f_82480_, to.f_82481_, 10, 0.2D, 0.2D, 0.2D, 0.03D);
        server.m_5594_(null, soldier.m_20183_(), SoundEvents.f_12098_,
                SoundSource.HOSTILE, 0.8F, 1.2F);
        // The cooldown is set even when the hit was refused.
        spitCooldown = 40;
    }

    /** Breach lunge impact: melee blow, strong knockback and torn armor, with a burst of particles. */
    private void breachStrike(ServerLevel server, LivingEntity victim) {
        boolean hit = soldier.m_7327_(victim);
        // Knockback and torn armor need both a landed hit and a still-living victim.
        if (hit && victim.m_6084_()) {
            Vec3 push = victim.m_20182_().m_82546_(soldier.m_20182_());
            Vec3 flat = new Vec3(push.f_82479_, 0.0D, push.f_82481_);
            // The push is horizontal only; it is skipped when the victim is almost straight above
            // or below, where normalizing a near-zero vector gives no direction.
            if (flat.m_82556_() > 1.0E-4D) {
                flat = flat.m_82541_();
                victim.m_5997_(flat.f_82479_ * 4.0D, 0.45D, flat.f_82481_ * 4.0D);
            }
            ArmorTorn.apply(victim, server.m_46467_());
        }
        Vec3 hitAt = new Vec3(victim.m_20185_(), victim.m_20186_() + victim.m_20206_() * 0.5D, victim.m_20189_());
        server.m_8767_(ParticleTypes.f_123797_, hitAt.f_82479_, hitAt.f_82480_, hitAt.f_82481_, 14, 0.4D, 0.4D, 0.4D, 0.1D);
        server.m_5594_(null, soldier.m_20183_(), SoundEvents.f_12313_,
                SoundSource.HOSTILE, 0.9F, 0.8F);
        // The cooldown is set whether or not the blow landed.
        breachCooldown = 100; // 5 seconds
    }

    /** Stinger clamp: bite, heavy slowness, and halt the prey in place. */
    private void stingerClamp(ServerLevel server, LivingEntity victim) {
        soldier.m_7327_(victim);
        // Slowness amplifier 6 for 30 ticks (1.5 s) holds the prey through the strike that follows
        // on the next tick.
        victim.m_7292_(new MobEffectInstance(
                MobEffects.f_19597_, 30, 6));
        // Mobs lose their path and their target while stung.
        if (victim instanceof Mob prey) {
            prey.m_21573_().m_26573_();
            prey.m_6710_(null);
        }
        Vec3 halt = victim.m_20184_();
        // Horizontal motion is zeroed but vertical motion kept, so a falling or jumping target
        // still falls.
        victim.m_20334_(0.0D, halt.f_82480_, 0.0D);
        Vec3 at = new Vec3(victim.m_20185_(), victim.m_20186_() + victim.m_20206_() * 0.5D, victim.m_20189_());
        server.m_8767_(ParticleTypes.f_123797_, at.f_82479_, at.f_82480_, at.f_82481_, 10, 0.3D, 0.3D, 0.3D, 0.05D);
    }

    /** Stinger strike: chemical burn damage, a burn, slowness and stun. */
    private void stingerStrike(ServerLevel server, LivingEntity victim) {
        // A dead or removed target still costs the full 200-tick stinger cooldown.
        if (!victim.m_6084_() || victim.m_213877_()) {
            stingerCooldown = 200;
            return;
        }
        victim.m_6469_(ModDamageTypes.chemicalBurn(server, soldier), (float) soldier.m_21133_(Attributes.f_22281_));
        // Burn level 2 here against 0 for spit; the damage is the full attack value under the
        // chemical burn type.
        ModEffects.injectBurn(victim, 2, ColonyConstants.CHEMICAL_BURN_DURATION);
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 2));
        victim.m_7292_(new MobEffectInstance(ModEffects.STUN.get(), 40, 0));
        if (victim instanceof Mob prey) {
            prey.m_21573_().m_26573_();
            prey.m_6710_(null);
        }
        Vec3 sting = new Vec3(victim.m_20185_(), victim.m_20186_() + victim.m_20206_() * 0.6D, victim.m_20189_());
        server.m_8767_(ParticleTypes.f_123764_, sting.f_82479_, sting.f_82480_, sting.f_82481_, 18, 0.3D, 0.3D, 0.3D, 0.05D);
        server.m_5594_(null, soldier.m_20183_(), SoundEvents.f_12098_,
                SoundSource.HOSTILE, 1.0F, 0.8F);
        stingerCooldown = 200;
    }

    /** Siege focus → the soldier's own target → (IQ 850k+) the mightiest prey → the nearest prey. */
    @Nullable
    private LivingEntity chooseTarget() {
        // Every candidate except the final fallback must pass isPrey; without a brain, only the
        // nearest prey is considered.
        ServerLevel server = (ServerLevel) soldier.m_9236_();
        ColonyIntelligenceBrain brain = soldier.getHiveBrain();
        if (brain != null) {
            LivingEntity focus = brain.resolveSiegeEntity(server, soldier);
            if (focus != null && CombatTargets.isPrey(soldier, focus)) return focus;
            LivingEntity marked = soldier.m_5448_();
            if (marked != null && marked.m_6084_() && CombatTargets.isPrey(soldier, marked)) return marked;
            // marked is reused for the mightiest-prey result, which is returned only when the
            // search finds one.
            if (brain.iq() >= ColonyConstants.IQ_DECAPITATION_RAIDS
                    && (marked = CombatTargets.mightiestPrey(soldier, SEARCH_RANGE)) != null) return marked;
        }
        return CombatTargets.nearestPrey(soldier, SEARCH_RANGE);
    }

    private void tickCooldowns() {
        // Each counter stops at zero, so a ready attack stays ready.
        if (biteCooldown > 0) biteCooldown--;
        if (spitCooldown > 0) spitCooldown--;
        if (breachCooldown > 0) breachCooldown--;
        if (stingerCooldown > 0) stingerCooldown--;
        if (pounceCooldown > 0) pounceCooldown--;
    }
}
