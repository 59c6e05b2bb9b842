package com.elrerex.antmod.entity.ai;

import com.elrerex.antmod.combat.CombatTargets;
import com.elrerex.antmod.entity.AbstractBroodEntity;
import com.elrerex.antmod.entity.AbstractColonyAntEntity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;

import org.jetbrains.annotations.Nullable;

/**
 * Makes an ant fight back when it is provoked: targets the last attacker,
 * unless it is a colony ant or brood, and keeps it until the aggressor is dead
 * or more than 32 blocks away.
 */
public class RetaliateGoal extends TargetGoal {

    private final AbstractColonyAntEntity ant;
    @Nullable
    private LivingEntity attacker;

    public RetaliateGoal(AbstractColonyAntEntity ant) {
        // mustSee=false: the attacker need not stay in sight.
        super(ant, false);
        this.ant = ant;
    }

    @Override
    public boolean m_8036_() {
        LivingEntity recent = this.ant.m_21188_();
        // Rejects an attacker that is missing, dead or the ant itself.
        if (recent == null || !recent.m_6084_() || recent == this.ant) {
            return false;
        }
        // Colony ants and brood are never retaliated against, even when they struck the blow.
        if (recent instanceof AbstractColonyAntEntity || recent instanceof AbstractBroodEntity) {
            return false;
        }
        if (!CombatTargets.isPrey(this.ant, recent) || !this.ant.m_142582_(recent)) {
            return false;
        }
        this.attacker = recent;
        return true;
    }

    @Override
    public void m_8056_() {
        this.ant.m_6710_(this.attacker);
    }

    @Override
    public boolean m_8045_() {
        LivingEntity target = this.ant.m_5448_();
        // This checks the ant's current target, not the stored attacker, so any held target keeps
        // the goal running. 32.0 * 32.0 = 1024 is compared against the squared distance.
        return target != null
            && target.m_6084_()
            && target != this.ant
            && this.ant.m_20280_(target) <= 32.0 * 32.0;
    }

    @Override
    public void m_8041_() {
        super.m_8041_();
        this.attacker = null;
    }
}
