package com.elrerex.antmod.entity.ai;

import net.minecraft.world.entity.Mob;

/** Shared cadence gate that spreads expensive work across ticks per mob. */
public final class GoalThrottle {

    private GoalThrottle() {}

    /**
     * An interval of 1 or less is always ready, and no modulo by zero or a negative number can
     * happen. The entity id staggers mobs. For example, with interval 5, tick 12 and id 3 the sum
     * 15 passes, while id 4 (sum 16) passed at tick 11 and next passes at tick 16. floorMod keeps
     * the remainder non-negative even if the sum overflows.
     */
    public static boolean ready(Mob mob, int interval) {
        return interval <= 1
                || Math.floorMod(mob.f_19797_ + mob.m_19879_(), interval) == 0;
    }
}
