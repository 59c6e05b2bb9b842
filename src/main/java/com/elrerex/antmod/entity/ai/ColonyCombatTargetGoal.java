package com.elrerex.antmod.entity.ai;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.combat.CombatTargets;
import com.elrerex.antmod.entity.AbstractColonyAntEntity;
import com.elrerex.antmod.entity.AntCrusherEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Picks targets for combat castes: the colony's alarm target while a threat is
 * active, otherwise the nearest prey within {@link #OPPORTUNISTIC_RANGE}.
 * Crushers skip the nearby prey scan and only take alarm targets.
 */
public class ColonyCombatTargetGoal extends TargetGoal {
    /** Range of the nearby prey scan, which crushers skip. */
    private static final double OPPORTUNISTIC_RANGE = 24.0d;

    private final AbstractColonyAntEntity ant;

    @Nullable
    private LivingEntity target;

    public ColonyCombatTargetGoal(AbstractColonyAntEntity ant) {
        super(ant, false);
        this.ant = ant;
    }

    @Override
    public boolean m_8036_() {
        // Targets are chosen only on the server.
        if (this.ant.m_9236_().m_5776_() || !(this.ant.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        if (!this.ant.isCombatCaste()) {
            return false;
        }
        // Keep a valid target that was set elsewhere.
        LivingEntity current = this.ant.m_5448_();
        if (current != null && current.m_6084_() && CombatTargets.isPrey(this.ant, current)) {
            return false;
        }
        // Scan at most every 5 ticks.
        if (!GoalThrottle.ready(this.ant, 5)) {
            return false;
        }
        ColonyIntelligenceBrain brain = this.ant.getHiveBrain();
        LivingEntity found = null;
        // The alarm target (within 64 blocks) is used only while the colony threat is active.
        if (brain != null && brain.threatActive(level.m_46467_())) {
            found = brain.alarmTarget(this.ant, ColonyConstants.ALARM_RESPONSE_RANGE);
        }
        // Crushers take only alarm targets, so outside an alarm they get nothing here.
        if (found == null && !(this.ant instanceof AntCrusherEntity)) {
            found = CombatTargets.nearestPrey(this.ant, OPPORTUNISTIC_RANGE);
        }
        // The alarm result also has to pass the prey check.
        if (found == null || !CombatTargets.isPrey(this.ant, found)) {
            return false;
        }
        this.target = found;
        return true;
    }

    @Override
    public void m_8056_() {
        this.ant.m_6710_(this.target);
    }

    @Override
    public boolean m_8045_() {
        LivingEntity current = this.target;
        // A dead or removed target ends the goal right away.
        if (current == null || !current.m_6084_() || current.m_213877_()) {
            return false;
        }
        Level level = this.ant.m_9236_();
        if (!(level instanceof ServerLevel serverLevel)) {
            return false;
        }
        // The 96-block leash always applies. Outside an alarm the limit is 48 blocks.
        double leash = 96.0d;
        if (this.ant.m_20280_(current) > leash * leash) {
            return false;
        }
        // Drop targets that are no longer prey.
        if (!CombatTargets.isPrey(this.ant, current)) {
            return false;
        }
        // During an active alarm, keep chasing anywhere within the leash.
        ColonyIntelligenceBrain brain = this.ant.getHiveBrain();
        if (brain != null && brain.threatActive(serverLevel.m_46467_())) {
            return true;
        }
        double maxWander = 48.0d;
        return this.ant.m_20280_(current) <= maxWander * maxWander;
    }

    @Override
    public void m_8041_() {
        // The ant's target is cleared only if it is still the one this goal set, so a target set
        // by another goal survives.
        if (this.ant.m_5448_() == this.target) {
            this.ant.m_6710_(null);
        }
        this.target = null;
    }
}
