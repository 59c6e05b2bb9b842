/*
 * Fires a one-shot ranged attack for a colony ant. A line of particles is drawn from the ant's eye
 * position to the target's, then damage and a sound are applied at once, with no projectile
 * entity. m_8036_ counts down the cooldown and checks that a target exists. m_8056_ picks the
 * target again, carries out the whole attack and rearms the cooldown. m_8045_ returns false, so
 * the goal keeps no per-target state between runs. Only the LOOK flag is claimed.
 */
package com.elrerex.antmod.entity.ai;

import com.elrerex.antmod.combat.CombatTargets;
import com.elrerex.antmod.entity.AbstractColonyAntEntity;

import java.util.EnumSet;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Shared ranged attack: fires an instant particle-trail bolt that deals direct
 * damage. One goal class parameterised by damage, cooldown, range and sound pitch.
 */
public class RangedBoltGoal extends Goal {

    private final AbstractColonyAntEntity ant;
    private final float damage;
    private final int cooldownTicks;
    private final double range;
    private final float pitch;
    private int cooldown;

    public RangedBoltGoal(AbstractColonyAntEntity ant, float damage, int cooldownTicks, double range, float pitch) {
        this.ant = ant;
        this.damage = damage;
        this.cooldownTicks = cooldownTicks;
        this.range = range;
        this.pitch = pitch;
        this.m_7021_(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // The cooldown drops by one only when m_8036_ is called, so cooldownTicks counts checks.
        // While it is above zero, neither the throttle nor the prey search runs.
        if (this.cooldown > 0) {
            this.cooldown--;
            return false;
        }
        if (!GoalThrottle.ready(this.ant, 10)) return false;
        // An explicit target always counts; otherwise look for nearby prey.
        return this.ant.m_5448_() != null
            || CombatTargets.nearestPrey(this.ant, this.range) != null;
    }

    @Override
    public boolean m_8045_() {
        return false;
    }

    @Override
    public void m_8056_() {
        Level level = this.ant.m_9236_();
        if (!(level instanceof ServerLevel server)) {
            return;
        }

        // The explicit target is used only if CombatTargets.isPrey accepts it. Otherwise the
        // nearest prey in range is searched again, so the entity found in m_8036_ is not carried
        // over.
        LivingEntity target = this.ant.m_5448_() != null && CombatTargets.isPrey(this.ant, this.ant.m_5448_())
            ? this.ant.m_5448_()
            : CombatTargets.nearestPrey(this.ant, this.range);
        if (target == null) {
            return;
        }

        this.ant.m_21563_().m_24960_(target, 30.0F, 30.0F);

        Vec3 from = this.ant.m_146892_();
        Vec3 to = target.m_146892_();
        Vec3 toward = to.m_82546_(from);
        double length = toward.m_82553_();
        // Guards the division by length below when the two eye positions nearly coincide.
        if (length < 0.001) {
            return;
        }

        // The "projectile": a particle trail stepped along the straight line to
        // the target, with no rendered entity.
        for (double step = 0.0; step < length; step += 0.6) {
            // step / length runs from 0 up to just under 1, which puts a particle every 0.6
            // blocks. For example, a 3-block gap gets particles at 0, 0.6, 1.2, 1.8 and 2.4.
            Vec3 point = from.m_82549_(toward.m_82490_(step / length));
            server.m_8767_(ParticleTypes.f_123797_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        }

        target.m_6469_(this.ant.m_269291_().m_269333_(this.ant), this.damage);
        server.m_5594_(null, this.ant.m_20183_(), SoundEvents.f_11687_, SoundSource.HOSTILE, 0.5F, this.pitch);

        // The cooldown is set only after a shot, so the early returns above leave it at zero and
        // the next check may try again.
        this.cooldown = this.cooldownTicks;
    }
}
