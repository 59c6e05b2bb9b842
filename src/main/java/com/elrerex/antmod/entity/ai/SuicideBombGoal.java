package com.elrerex.antmod.entity.ai;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.combat.CombatTargets;
import com.elrerex.antmod.entity.SuicideBomberEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Sprint toward prey and, once within three blocks of it, detonate in a 4-power
 * explosion that breaks no blocks. Prey within 16 blocks of the nest is never
 * chased, and the bomber never detonates within 16 blocks of the nest.
 */
public class SuicideBombGoal extends Goal {
    /**
     * Squared, so it can be compared with the squared distance without a square root. 9.0 means
     * three blocks.
     */
    private static final double DETONATE_RANGE_SQR =
            ColonyConstants.SUICIDE_BOMBER_DETONATE_RANGE * ColonyConstants.SUICIDE_BOMBER_DETONATE_RANGE;

    private final SuicideBomberEntity bomber;
    @Nullable private LivingEntity target;
    private int repathCooldown;

    public SuicideBombGoal(SuicideBomberEntity bomber) {
        this.bomber = bomber;
        this.m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        if (!GoalThrottle.ready(bomber, 5)) return false;
        ColonyIntelligenceBrain brain = bomber.getHiveBrain();
        LivingEntity candidate = bomber.m_5448_();
        // Target fallback order is the bomber's current target if it is still prey, then the
        // colony's alarm target within 64 blocks, then the nearest prey within 64 blocks. Each
        // candidate must pass the prey check.
        if (candidate == null || !CombatTargets.isPrey(bomber, candidate)) candidate = brain != null
                ? brain.alarmTarget(bomber, ColonyConstants.ALARM_RESPONSE_RANGE) : null;
        if (candidate == null || !CombatTargets.isPrey(bomber, candidate)) candidate = CombatTargets.nearestPrey(bomber, 64.0);
        if (candidate == null) return false;
        // Never sprint at a target that is inside the nest volume. Measured from the target's
        // block, so prey standing 15 blocks from the nest is ignored.
        if (!clearOfNest(candidate)) return false;
        this.target = candidate;
        return true;
    }

    @Override
    public void m_8056_() {
        repathCooldown = 0;
        if (target != null) {
            bomber.m_6710_(target);
            bomber.m_21573_().m_5624_(target, 1.3);
        }
    }

    @Override
    public boolean m_8045_() {
        // Prey that flees to within 16 blocks of the nest is given up, as it is never chased there.
        return target != null && target.m_6084_() && !bomber.m_20159_() && clearOfNest(target);
    }

    @Override
    public void m_8037_() {
        if (target == null) return;
        // repathCooldown starts at 0, so the first tick re-issues the path at once and later ticks
        // do so every 20.
        if (--repathCooldown <= 0) {
            repathCooldown = 20;
            bomber.m_21573_().m_5624_(target, 1.3);
        }
        bomber.m_21563_().m_24960_(target, 30.0f, 30.0f);

        // This nest check uses the bomber's own position, not the target's. A bomber in reach but
        // within 16 blocks of the nest keeps following without detonating.
        if (bomber.m_20280_(target) <= DETONATE_RANGE_SQR && clearOfNest(bomber)) {
            detonate();
        }
    }

    /** True when the entity's block lies more than 16 blocks from the nest, or there is no nest. */
    private boolean clearOfNest(Entity entity) {
        ColonyIntelligenceBrain brain = bomber.getHiveBrain();
        BlockPos nest = brain == null ? null : brain.nestPos();
        if (nest == null) return true;
        double safe = ColonyConstants.SUICIDE_BOMBER_NEST_SAFE_RADIUS;
        return entity.m_20183_().m_123331_(nest) > safe * safe;
    }

    private void detonate() {
        Level level = bomber.m_9236_();
        // On a client level nothing happens here: the bomber is neither removed nor exploded.
        if (!(level instanceof ServerLevel server)) return;
        // The position is read before the bomber is removed, so the particle and blast sit where
        // it stood.
        double x = bomber.m_20185_();
        double y = bomber.m_20227_(0.5);
        double z = bomber.m_20189_();
        // ExplosionInteraction.NONE: the blast damages entities but breaks no blocks.
        bomber.m_146870_();
        server.m_8767_(ParticleTypes.f_123812_, x, y, z, 1, 0, 0, 0, 0);
        server.m_254849_(null, x, y, z, ColonyConstants.SUICIDE_BOMBER_EXPLOSION_RADIUS,
                Level.ExplosionInteraction.NONE);
    }

    @Override
    public void m_8041_() {
        this.target = null;
    }
}
