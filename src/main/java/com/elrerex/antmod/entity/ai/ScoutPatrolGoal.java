/*
 * Keeps a scout roaming between waypoints around the nest while the colony is settled and no siege
 * is on. m_8056_ picks the first waypoint and m_8037_ paths to it every 20 ticks. On arrival
 * within 3 blocks, after 600 travel ticks, or with no waypoint, the scout stops, pauses and then
 * picks the next one. m_8045_ repeats m_8036_, so the goal stays active while those colony
 * conditions hold. pickTarget returns either the block above the nest or a random surface spot in
 * a ring around it.
 */
package com.elrerex.antmod.entity.ai;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.entity.ScoutEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Wanders a scout between waypoints around the nest while the colony is
 * settled and not under siege, pausing at each one.
 */
public class ScoutPatrolGoal extends Goal {

    private static final int MAX_TRAVEL_TICKS = 600;
    private static final int REPATH_TICKS = 20;
    /**
     * This is the bound of a draw in which only 0 picks the nest top.
     */
    private static final int SURFACE_TARGET_CHANCE = 5;

    private final ScoutEntity scout;
    @Nullable
    private Vec3 target;
    private int travelTicks;
    private int repathCooldown;
    /**
     * While this is above zero the scout idles and m_8037_ does nothing else. Reaching zero
     * triggers the next waypoint.
     */
    private int pauseTicks;

    public ScoutPatrolGoal(ScoutEntity scout) {
        this.scout = scout;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (this.scout.m_9236_().m_5776_() || !(this.scout.m_9236_() instanceof ServerLevel)) {
            return false;
        }
        ColonyIntelligenceBrain brain = this.scout.getHiveBrain();
        return brain != null && brain.settled() && !brain.siegeActive();
    }

    @Override
    public boolean m_8045_() {
        return this.m_8036_();
    }

    @Override
    public void m_8056_() {
        this.travelTicks = 0;
        this.repathCooldown = 0;
        this.pauseTicks = 0;
        this.target = this.pickTarget();
    }

    @Override
    public void m_8041_() {
        this.target = null;
        this.pauseTicks = 0;
        this.scout.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        if (this.pauseTicks > 0) {
            if (--this.pauseTicks <= 0) {
                this.target = this.pickTarget();
                // travelTicks resets only here and in m_8056_, so each waypoint gets its own
                // 600-tick budget.
                this.travelTicks = 0;
            }
            return;
        }

        Vec3 goal = this.target;
        // The ++travelTicks comes after the null test in the ||, so it is skipped when the target
        // is null. A null target, such as when pickTarget finds no nest, just starts another
        // pause.
        if (goal == null || ++this.travelTicks > MAX_TRAVEL_TICKS || this.scout.m_20238_(goal) <= 3.0 * 3.0) {
            // Reached (or abandoned) the waypoint: pause for a while, then head
            // out again.
            this.scout.m_21573_().m_26573_();
            this.target = null;
            // 40 plus a draw below 80 gives a pause of 40 to 119 ticks.
            this.pauseTicks = 40 + this.scout.m_217043_().m_188503_(80);
            return;
        }

        // A new waypoint keeps whatever repathCooldown was left, so the first path toward it can
        // wait up to 20 ticks.
        if (--this.repathCooldown <= 0) {
            this.repathCooldown = REPATH_TICKS;
            this.scout.travelTo(goal, 1.0);
        }
    }

    @Nullable
    private Vec3 pickTarget() {
        if (!(this.scout.m_9236_() instanceof ServerLevel level)) {
            return null;
        }
        ColonyIntelligenceBrain brain = this.scout.getHiveBrain();
        if (brain == null || brain.nestPos() == null) {
            return null;
        }
        BlockPos nest = brain.nestPos();

        // Sometimes the waypoint is simply the spot above the nest; otherwise a
        // dry, solid surface spot ten to forty blocks from the nest.
        if (this.scout.m_217043_().m_188503_(SURFACE_TARGET_CHANCE) == 0) {
            return Vec3.m_82539_(nest.m_7494_());
        }

        double minRing = 10.0;
        double maxRing = ColonyConstants.SCOUT_PATROL_RADIUS;
        for (int attempt = 0; attempt < 12; attempt++) {
            double angle = this.scout.m_217043_().m_188500_() * Math.PI * 2.0;
            // The angle covers a full turn and the radius falls between 10 and
            // SCOUT_PATROL_RADIUS. For example, angle 0 and radius 10 gives x at the nest's x plus
            // 10 and z at the nest's z.
            double radius = minRing + this.scout.m_217043_().m_188500_() * (maxRing - minRing);
            int x = nest.m_123341_() + Mth.m_14107_(Math.cos(angle) * radius);
            int z = nest.m_123343_() + Mth.m_14107_(Math.sin(angle) * radius);
            int surface = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            // The block one below the heightmap value is the one the scout would stand on.
            BlockPos ground = new BlockPos(x, surface - 1, z);
            // These three checks are what make the spot dry and solid. A failure retries with a
            // new angle and radius, up to 12 times.
            if (level.m_46749_(ground)
                && level.m_8055_(ground).m_60819_().m_76178_()
                && !level.m_8055_(ground).m_60812_(level, ground).m_83281_()) {
                return new Vec3(x + 0.5, surface, z + 0.5);
            }
        }
        // After 12 failed tries the block above the nest is the fallback, so this method returns
        // null only when there is no server level or no nest.
        return Vec3.m_82539_(nest.m_7494_());
    }
}
