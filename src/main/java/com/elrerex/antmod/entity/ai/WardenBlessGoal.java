/*
 * Lets a colony ant spend a hive potion charge to give one random effect from BLESSINGS to the
 * living colony ants around it. m_8036_ only checks the cooldown, brain IQ against IQ_POTIONS, a
 * positive charge count, GoalThrottle.ready and the presence of another colony ant in reach. All
 * the work happens in m_8056_, and because m_8045_ always returns false, an activation does not
 * continue past it.
 */
package com.elrerex.antmod.entity.ai;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.entity.AbstractColonyAntEntity;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * At high hive IQ a warden spends one of the colony's potion charges to give
 * every colony ant within reach the same randomly chosen effect. At even higher
 * hive IQ the effect is stronger and lasts longer.
 */
public class WardenBlessGoal extends Goal {
    /**
     * Five effects, picked uniformly by m_188503_ over the list size in m_8056_.
     */
    private static final List<MobEffect> BLESSINGS = List.of(
            MobEffects.f_19596_, MobEffects.f_19600_, MobEffects.f_19606_,
            MobEffects.f_19605_, MobEffects.f_19598_);

    private final AbstractColonyAntEntity ant;
    /**
     * Counted down only in m_8036_; set to 40 when no charge could be taken and to
     * WARDEN_THROW_COOLDOWN after a blessing.
     */
    private int cooldown;

    public WardenBlessGoal(AbstractColonyAntEntity ant) {
        this.ant = ant;
        m_7021_(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (cooldown > 0) { cooldown--; return false; }
        ColonyIntelligenceBrain brain = ant.getHiveBrain();
        if (brain == null || brain.iq() < ColonyConstants.IQ_POTIONS
                || brain.potionCharges() <= 0) {
            return false;
        }
        if (!GoalThrottle.ready(ant, 20)) return false;
        return hasAllyInReach();
    }

    @Override
    public boolean m_8045_() {
        return false;
    }

    @Override
    public void m_8056_() {
        if (!(ant.m_9236_() instanceof ServerLevel level)) return;
        ColonyIntelligenceBrain brain = ant.getHiveBrain();
        // takePotionCharge runs before any ally is gathered; when it returns false, nothing is
        // applied and only the short 40 cooldown is set.
        if (brain == null || !brain.takePotionCharge()) {
            cooldown = 40; // no charge to spend; try again shortly
            return;
        }
        // At or above IQ_POTENT_APOTHECARY the effect gets amplifier 1 for 300 ticks; otherwise
        // amplifier 0 for WARDEN_BLESSING_TICKS.
        boolean great = brain.iq() >= ColonyConstants.IQ_POTENT_APOTHECARY;
        int amplifier = great ? 1 : 0;
        int duration = great ? 300 : ColonyConstants.WARDEN_BLESSING_TICKS;
        MobEffect blessing = BLESSINGS.get(
                ant.m_217043_().m_188503_(BLESSINGS.size()));
        int blessed = 0;
        // The filter matches any living colony ant in the box, including the warden itself, so the
        // warden gets the same effect and is counted in blessed.
        for (LivingEntity ally : level.m_6443_(LivingEntity.class,
                ant.m_20191_().m_82400_(ColonyConstants.WARDEN_RANGE),
                e -> e instanceof AbstractColonyAntEntity && e.m_6084_())) {
            ally.m_7292_(new MobEffectInstance(blessing, duration, amplifier));
            level.m_8767_(ParticleTypes.f_123751_, ally.m_20185_(),
                    ally.m_20186_() + ally.m_20206_() * 0.5, ally.m_20189_(), 8, 0.3, 0.4, 0.3, 0.1);
            blessed++;
        }
        if (blessed > 0) {
            level.m_5594_(null, ant.m_20183_(), SoundEvents.f_12437_,
                    SoundSource.NEUTRAL, 0.6F, 1.0F);
        }
        cooldown = ColonyConstants.WARDEN_THROW_COOLDOWN;
    }

    private boolean hasAllyInReach() {
        // The warden's inflated bounding box contains the warden, which is itself a colony ant, so
        // a size above 1 means at least one other colony ant. Unlike the blessing loop, this count
        // does not require m_6084_.
        return ant.m_9236_().m_6443_(LivingEntity.class, ant.m_20191_().m_82400_(ColonyConstants.WARDEN_RANGE),
                e -> e instanceof AbstractColonyAntEntity).size() > 1;
    }
}
