package com.elrerex.antmod.entity.ai;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.combat.CombatTargets;
import com.elrerex.antmod.combat.SwarmHold;
import com.elrerex.antmod.entity.AbstractColonyAntEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

import org.jetbrains.annotations.Nullable;

/**
 * Swarm assist (colony IQ &ge; 10000). The ant converges on the nearest prey held
 * by the swarm, keeps its swarm strength bonus topped up while engaged, and bites
 * every {@code BITE_COOLDOWN} ticks once within reach. It lets go when the prey
 * dies, is released from the hold, or gets more than 64 blocks away.
 */
public class SwarmAssistGoal extends Goal {
    /**
     * Prey is picked up within 32 blocks but followed out to 64. A target near the edge is
     * therefore not dropped and re-acquired over and over.
     */
    private static final double SEARCH_RANGE = 32.0;
    private static final double BITE_REACH_SQR = 9.0;
    private static final int BITE_COOLDOWN = 10;

    private final AbstractColonyAntEntity ant;
    @Nullable private LivingEntity target;
    private int biteCooldown;

    public SwarmAssistGoal(AbstractColonyAntEntity ant) {
        this.ant = ant;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (ant.m_9236_().m_5776_()) return false;
        ColonyIntelligenceBrain brain = ant.getHiveBrain();
        if (brain == null || brain.iq() < ColonyConstants.IQ_TACTICS) return false;
        if (!GoalThrottle.ready(ant, 10)) return false;
        target = SwarmHold.nearestActiveTarget(ant, SEARCH_RANGE);
        // Don't chase aquatic prey.
        return target != null && !CombatTargets.isAquatic(target);
    }

    @Override
    public boolean m_8045_() {
        LivingEntity t = target;
        // 64 * 64 = 4096, compared with the squared distance.
        return t != null && t.m_6084_() && !t.m_213877_() && SwarmHold.isHeld(t) && ant.m_20280_(t) <= 64.0 * 64.0;
    }

    @Override
    public void m_8056_() {
        biteCooldown = 0;
        ant.m_6858_(true);
    }

    @Override
    public void m_8041_() {
        this.target = null;
        ant.m_6858_(false);
        ant.m_21573_().m_26573_(); // halt any path in progress
    }

    @Override
    public void m_8037_() {
        LivingEntity t = target;
        if (t == null) return;
        // The bonus is pushed 40 ticks ahead on every tick, so it runs out 40 ticks after the ant
        // stops engaging.
        long now = ant.m_9236_().m_46467_();

        // Keep the swarm strength bonus alive while engaged.
        ant.setSwarmBonusUntil(now + 40L);

        ant.m_21563_().m_24960_(t, 30.0F, 30.0F);
        if (ant.m_20280_(t) > BITE_REACH_SQR) {
            // Out of reach: close in on the held prey.
            ant.travelTo(t.m_20182_(), 1.35);
            return;
        }
        // Once in reach the ant stops pathing and stands still to bite.
        ant.m_21573_().m_26573_();
        // biteCooldown is 0 after start, so the first bite lands on the first tick in reach and
        // then every 10 ticks.
        if (--biteCooldown <= 0) {
            biteCooldown = BITE_COOLDOWN;
            ant.m_7327_(t);
        }
    }
}
