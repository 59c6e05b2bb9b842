/*
 * Runs one dive attack per activation for a winged guard. m_8036_ first tries the guard's current
 * target, then the hive brain's alarm target, then the nearest prey. The chosen prey must lie
 * within 16 blocks and pass m_142582_. m_8056_ and m_8037_ then set the guard's velocity straight
 * at the prey on each tick. Contact, or landing after six ticks, calls slam, which clears the
 * target so m_8045_ fails and m_8041_ starts the cooldown that m_8036_ counts down.
 */
package com.elrerex.antmod.entity.ai;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.combat.CombatTargets;
import com.elrerex.antmod.entity.WingedGuardEntity;

import java.util.EnumSet;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/** Winged guards crash-dive prey, then cool down before diving again. */
public class WingedDiveGoal extends Goal {

    private final WingedGuardEntity guard;
    /**
     * Set only by m_8036_ and cleared by slam and m_8041_; clearing it is what ends a dive.
     */
    @Nullable private LivingEntity target;
    /**
     * Counts down by one per m_8036_ call, not in m_8037_.
     */
    private int cooldown;
    private int diveTicks;
    /**
     * Makes slam deal damage, spawn particles and play sound at most once per dive.
     */
    private boolean dived;

    public WingedDiveGoal(WingedGuardEntity guard) {
        this.guard = guard;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (cooldown > 0) {
            cooldown--;
            return false;
        }
        // Even once the cooldown is spent, GoalThrottle.ready(guard, 5) can still reject the call,
        // and the target lookups run only after it passes.
        if (!GoalThrottle.ready(guard, 5)) return false;
        LivingEntity picked = guard.m_5448_();
        if (picked == null || !CombatTargets.isPrey(guard, picked)) {
            ColonyIntelligenceBrain brain = guard.getHiveBrain();
            picked = brain == null ? null : brain.alarmTarget(guard, ColonyConstants.ALARM_RESPONSE_RANGE);
        }
        if (picked == null || !CombatTargets.isPrey(guard, picked)) {
            picked = CombatTargets.nearestPrey(guard, ColonyConstants.WINGED_DIVE_RANGE);
        }
        // 256 is 16 squared, so prey from any of the three sources must be within 16 blocks by
        // m_20280_.
        if (picked == null || guard.m_20280_(picked) > 256.0D || !guard.m_142582_(picked)) return false;
        this.target = picked;
        return true;
    }

    @Override
    public void m_8056_() {
        diveTicks = 0;
        dived = true;
        LivingEntity picked = target;
        if (picked == null) return;
        guard.m_6710_(picked);
        // The opening push uses a horizontal speed of 0.42, above the 0.34 used on later ticks.
        steer(picked, 0.42D);
    }

    @Override
    public boolean m_8045_() {
        // The dive ends after 50 ticks even without a hit.
        return target != null && target.m_6084_() && diveTicks < 50 && !guard.m_20159_();
    }

    @Override
    public void m_8037_() {
        LivingEntity picked = target;
        if (picked == null) return;
        diveTicks++;
        guard.m_21563_().m_24960_(picked, 30.0F, 30.0F);
        steer(picked, 0.34D);
        // 3.5 * 3.5 = 12.25 triggers the slam at 3.5 blocks; the m_20096_ branch cannot fire
        // during the first six ticks of a dive.
        if (guard.m_20280_(picked) <= 3.5D * 3.5D || (guard.m_20096_() && diveTicks > 6)) {
            slam(picked);
        }
    }

    private void steer(LivingEntity picked, double horizontalSpeed) {
        double dx = picked.m_20185_() - guard.m_20185_();
        double dz = picked.m_20189_() - guard.m_20189_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        double dy = picked.m_20227_(0.5D) - guard.m_20186_();
        // Below 1.0E-4 of horizontal distance the horizontal speed is zero, which avoids dividing
        // by zero when the guard is directly above the prey.
        double vx = horizontal < 1.0E-4D ? 0.0D : dx / horizontal * horizontalSpeed;
        double vz = horizontal < 1.0E-4D ? 0.0D : dz / horizontal * horizontalSpeed;
        // Vertical speed is 12% of the height gap, clamped to [-0.32, 0.28]: a gap of -5 gives
        // -0.6, which clamps to -0.32, and a gap of 1 gives 0.12.
        double vy = Mth.m_14008_(dy * 0.12D, -0.32D, 0.28D);
        guard.m_20334_(vx, vy, vz);
    }

    private void slam(LivingEntity picked) {
        if (dived) {
            dived = false;
            guard.m_7327_(picked);
            AABB impact = guard.m_20191_().m_82400_(ColonyConstants.WINGED_SLAM_RADIUS);
            if (guard.m_9236_() instanceof ServerLevel level) {
                for (LivingEntity nearby : level.m_45976_(LivingEntity.class, impact)) {
                    // The main target is skipped because m_7327_ already struck it; only other
                    // entities that CombatTargets counts as prey take the splash damage.
                    if (nearby == picked || !CombatTargets.isPrey(guard, nearby)) continue;
                    nearby.m_6469_(guard.m_269291_().m_269333_(guard), ColonyConstants.WINGED_SLAM_DAMAGE);
                }
                level.m_8767_(ParticleTypes.f_123797_, guard.m_20185_(), guard.m_20227_(0.5D), guard.m_20189_(),
                        18, 1.2D, 0.4D, 1.2D, 0.2D);
                level.m_5594_(null, guard.m_20183_(), SoundEvents.f_12313_,
                        SoundSource.HOSTILE, 1.0F, 0.8F);
            }
        }
        // Cleared even when dived is false, so m_8045_ fails on its next check.
        target = null;
    }

    @Override
    public void m_8041_() {
        cooldown = ColonyConstants.WINGED_DIVE_COOLDOWN;
        target = null;
    }
}
