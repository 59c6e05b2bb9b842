package com.elrerex.antmod.entity.ai;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.combat.CombatTargets;
import com.elrerex.antmod.entity.AntSpitterEntity;
import com.elrerex.antmod.entity.AntTurretEntity;
import com.elrerex.antmod.entity.BomberEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Bombing run. Flies to a point above the target with up to 3 bombs, or with a
 * nearby turret or spitter of the same colony as a rider, and drops the bombs
 * one at a time while roughly overhead.
 */
public class BomberBombingGoal extends Goal {

    private final BomberEntity bomber;
    @Nullable
    private LivingEntity target;
    private int bombsLeft;
    private int bombCooldown;
    private int cooldown; // idle time between missions
    private boolean riderChecked;

    public BomberBombingGoal(BomberEntity bomber) {
        this.bomber = bomber;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // The rest counts down by one per call, and the throttle and target lookups are skipped
        // until it reaches zero.
        if (cooldown > 0) {
            cooldown--;
            return false;
        }
        if (!GoalThrottle.ready(bomber, 5)) {
            return false;
        }
        // Target order: the bomber's own target if it is still prey, then the colony alarm target
        // within 64 blocks, then the nearest prey within 48. Each fallback runs only if the
        // previous result failed the prey check.
        LivingEntity prey = bomber.m_5448_();
        if (prey == null || !CombatTargets.isPrey(bomber, prey)) {
            ColonyIntelligenceBrain brain = bomber.getHiveBrain();
            prey = brain == null ? null : brain.alarmTarget(bomber, ColonyConstants.ALARM_RESPONSE_RANGE);
        }
        if (prey == null || !CombatTargets.isPrey(bomber, prey)) {
            prey = CombatTargets.nearestPrey(bomber, 48d);
        }
        if (prey == null) {
            return false;
        }
        this.target = prey;
        return true;
    }

    @Override
    public void m_8056_() {
        // Every sortie starts with 3 bombs and a fresh rider check. A bomb cooldown of 0 lets the
        // first drop happen on the first tick the bomber is overhead.
        this.bombsLeft = ColonyConstants.BOMBER_BOMB_COUNT;
        this.bombCooldown = 0;
        this.riderChecked = false;
        if (this.target != null) {
            this.bomber.m_6710_(this.target);
        }
    }

    @Override
    public boolean m_8045_() {
        // Range is compared squared: 64 blocks is 4096.
        if (this.target == null || !this.target.m_6084_()
                || this.bomber.m_20280_(this.target) > 64d * 64d) {
            return false;
        }
        // Keep flying while bombs remain, a rider is aboard, or the rider
        // check is still pending.
        return this.bombsLeft > 0 || !this.bomber.m_20197_().isEmpty() || !this.riderChecked;
    }

    @Override
    public void m_8037_() {
        LivingEntity prey = this.target;
        if (prey == null || !(this.bomber.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        // The rider check runs before passengers are read, so a rider mounted this tick already
        // counts as riding and blocks bombing.
        tryMountRider(level);
        boolean riding = !this.bomber.m_20197_().isEmpty();

        // Fly toward a point 8 blocks above the target.
        double dx = prey.m_20185_() - this.bomber.m_20185_();
        double dz = prey.m_20189_() - this.bomber.m_20189_();
        double horiz = Math.sqrt(dx * dx + dz * dz);
        double targetY = prey.m_20186_() + ColonyConstants.BOMBER_BOMBING_HEIGHT;
        double dy = targetY - this.bomber.m_20186_();
        // Horizontal speed is fixed at 0.30 toward the target, and is zeroed when almost overhead
        // so there is no divide by zero. Example: dx=3, dz=4 gives horiz=5, vx=0.18, vz=0.24.
        double vx = horiz < 1.0E-4d ? 0.0d : dx / horiz * 0.30d;
        double vz = horiz < 1.0E-4d ? 0.0d : dz / horiz * 0.30d;
        // Climb speed follows the height gap, clamped. dy=10 gives 1.0, clamped to 0.20. dy=-3
        // gives -0.30, clamped to -0.18.
        double vy = Mth.m_14008_(dy * 0.10d, -0.18d, 0.20d);
        if (this.bomber.m_20096_() && dy > 1.0d) {
            vy = 0.45d; // launch off the ground
        }
        // Velocity is replaced every tick, not added to.
        this.bomber.m_20334_(vx, vy, vz);
        this.bomber.m_21563_().m_24960_(prey, 30f, 30f);

        if (riding) {
            return; // a bomber carrying a rider drops no bombs
        }
        // The decrement happens only when not riding, so the cooldown pauses while a rider is
        // aboard. After a drop sets it to 20, the next drop comes no sooner than 20 ticks later.
        if (--this.bombCooldown > 0 || this.bombsLeft <= 0) {
            return;
        }

        // Only bomb when roughly overhead, at least 2 blocks above the target,
        // and away from the nest.
        if (horiz <= 5.0d && this.bomber.m_20186_() > prey.m_20186_() + 2.0d && clearOfNest(prey)) {
            dropBomb(level, prey);
        }
    }

    /** Mounts one nearby spitter/turret as a passenger, once per sortie. */
    private void tryMountRider(ServerLevel level) {
        if (this.riderChecked) {
            return;
        }
        // The flag is set before searching, so a failed search is not retried this sortie.
        this.riderChecked = true;
        if (!this.bomber.m_20197_().isEmpty()) {
            return;
        }
        AABB area = this.bomber.m_20191_().m_82400_(12.0d);
        ColonyIntelligenceBrain brain = this.bomber.getHiveBrain();
        // Turrets are tried before spitters, inside a 12-block box. Colony membership is compared
        // by brain reference.
        for (AntTurretEntity turret : level.m_45976_(AntTurretEntity.class, area)) {
            if (turret.getHiveBrain() == brain && turret.m_20202_() == null) {
                turret.m_7998_(this.bomber, true);
                return;
            }
        }
        for (AntSpitterEntity spitter : level.m_45976_(AntSpitterEntity.class, area)) {
            if (spitter.getHiveBrain() == brain && spitter.m_20202_() == null) {
                spitter.m_7998_(this.bomber, true);
                return;
            }
        }
    }

    private void dropBomb(ServerLevel level, LivingEntity prey) {
        // The explosion is centred 0.3 above the target's feet, not at the bomber.
        // ExplosionInteraction.NONE leaves blocks intact.
        this.bombsLeft--;
        this.bombCooldown = ColonyConstants.BOMBER_BOMB_INTERVAL;
        double x = prey.m_20185_();
        double y = prey.m_20186_() + 0.3d;
        double z = prey.m_20189_();
        level.m_8767_(ParticleTypes.f_123777_,
                this.bomber.m_20185_(), this.bomber.m_20186_() - 0.5d, this.bomber.m_20189_(), 8, 0.2, 0.2, 0.2, 0.01);
        level.m_5594_(null, this.bomber.m_20183_(), SoundEvents.f_12512_,
                SoundSource.HOSTILE, 1.0f, 0.8f);
        level.m_254849_(null, x, y, z, ColonyConstants.BOMBER_BOMB_RADIUS, Level.ExplosionInteraction.NONE);
    }

    /** Don't bomb within the mound yard, lest we shatter our own front door. */
    private boolean clearOfNest(LivingEntity prey) {
        ColonyIntelligenceBrain brain = this.bomber.getHiveBrain();
        BlockPos nest = brain == null ? null : brain.nestPos();
        // With no brain or no nest there is no restriction.
        if (nest == null) {
            return true;
        }
        final double safe = ColonyConstants.BOMBER_NEST_SAFE_RADIUS;
        // Squared comparison, 144. A target exactly 12 blocks from the nest is refused.
        return prey.m_20183_().m_123331_(nest) > safe * safe;
    }

    @Override
    public void m_8041_() {
        // Longer rest after an unladen sortie; a bomber still carrying a rider
        // is ready again sooner.
        this.cooldown = this.bomber.m_20197_().isEmpty() ? ColonyConstants.BOMBER_SORTIE_COOLDOWN : 40;
        this.target = null;
        // Horizontal speed is halved and vertical speed zeroed, so the bomber does not keep
        // drifting at the last speed set.
        this.bomber.m_20256_(this.bomber.m_20184_().m_82542_(0.5, 0.0, 0.5));
    }
}
