/*
 * Now and then sends a colony ant to walk up to the nearest visible non-hostile living entity, or
 * failing that the nearest visible dropped item, and stand beside it briefly. m_8036_ runs its
 * checks, waits out a random cooldown, rolls one in three and calls findCuriosity. The result is
 * stored in curiosity, which m_8037_ and m_8045_ both read. m_8037_ looks at the entity and walks
 * toward it, then counts calls spent close and clears curiosity once a random dwell passes, which
 * makes m_8045_ fail. m_8041_ stops navigation and sets a fresh cooldown.
 */
package com.elrerex.antmod.entity.ai;

import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.combat.CombatTargets;
import com.elrerex.antmod.entity.AbstractBroodEntity;
import com.elrerex.antmod.entity.AbstractColonyAntEntity;
import com.elrerex.antmod.entity.QueenEntity;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Curiosity goal: occasionally walk over to inspect a nearby non-hostile creature or, failing that,
 * a dropped item, and linger beside it for a moment.
 *
 * <p>The goal is deliberately rare: it only rolls after a random cooldown and then succeeds one time
 * in three.
 */
public class CuriosityGoal extends Goal {
    private final AbstractColonyAntEntity ant;
    /**
     * Horizontal half-width of the search box; the vertical half-height is fixed at 4. It also
     * sets the leash in m_8045_: the squared limit is multiplied by 2.25, so the ant follows up to
     * 1.5 times this range.
     */
    private final double noticeRange;
    private final double moveSpeed;
    private final int cooldownMin;
    private final int cooldownMax;

    /**
     * Set only by m_8036_. Cleared by m_8037_ when the dwell ends and by m_8041_.
     */
    @Nullable private Entity curiosity;
    private int lifeTicks;
    private int closeTicks;
    /**
     * Value of level m_46467_() before which m_8036_ returns false. Starting at 0 lets the first
     * check proceed.
     */
    private long nextScanTick;

    public CuriosityGoal(AbstractColonyAntEntity ant) {
        this(ant, 12.0D, 0.78D, 240, 460);
    }

    public CuriosityGoal(AbstractColonyAntEntity ant, double noticeRange, double moveSpeed, int cooldownMin, int cooldownMax) {
        this.ant = ant;
        this.noticeRange = noticeRange;
        this.moveSpeed = moveSpeed;
        this.cooldownMin = cooldownMin;
        this.cooldownMax = cooldownMax;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (ant.m_9236_().m_5776_() || ant.m_20069_() || ant instanceof QueenEntity) {
            return false;
        }
        if (ant.m_5448_() != null) {
            return false;
        }
        ColonyIntelligenceBrain brain = ant.getHiveBrain();
        if (brain != null && brain.siegeActive()) {
            return false;
        }
        long now = ant.m_9236_().m_46467_();
        if (now < nextScanTick) {
            return false;
        }
        // The cooldown is set before the one-in-three roll, so a failed roll or an empty search
        // still waits a full cooldown. With the defaults 240 and 460, m_188503_(221) gives 0 to
        // 220, putting the next scan 240 to 460 later.
        nextScanTick = now + cooldownMin + ant.m_217043_().m_188503_(cooldownMax - cooldownMin + 1);
        if (ant.m_217043_().m_188503_(3) != 0) {
            return false;
        }
        Entity candidate = findCuriosity();
        if (candidate == null) {
            return false;
        }
        curiosity = candidate;
        return true;
    }

    @Override
    public boolean m_8045_() {
        Entity target = curiosity;
        // Ends after 260 calls of m_8037_, or when the entity fails m_6084_() or is in another
        // level.
        if (target == null || !target.m_6084_() || target.m_9236_() != ant.m_9236_() || lifeTicks > 260) {
            return false;
        }
        if (ant.m_20069_()) {
            return false;
        }
        ColonyIntelligenceBrain brain = ant.getHiveBrain();
        if (brain != null && brain.siegeActive()) {
            return false;
        }
        // With the default range of 12, the limit is 144 × 2.25 = 324, which is 18 blocks.
        return ant.m_20280_(target) <= (noticeRange * noticeRange) * 2.25D;
    }

    @Override
    public void m_8056_() {
        lifeTicks = 0;
        closeTicks = 0;
    }

    @Override
    public void m_8041_() {
        curiosity = null;
        ant.m_21573_().m_26573_();
        long now = ant.m_9236_().m_46467_();
        // Re-rolled here so that a finished or abandoned visit also waits a full cooldown before
        // the next scan.
        nextScanTick = now + cooldownMin + ant.m_217043_().m_188503_(cooldownMax - cooldownMin + 1);
    }

    @Override
    public void m_8037_() {
        Entity target = curiosity;
        if (target == null) {
            return;
        }
        lifeTicks++;
        // Aims at half the entity's height above its position.
        Vec3 at = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
        ant.m_21563_().m_24946_(at.f_82479_, at.f_82480_, at.f_82481_);
        // The arrival radius grows with the target's width: a width of 0.6 gives 2.25 + 0.3 =
        // 2.55.
        double closeEnough = 2.25D + target.m_20205_() * 0.5D;
        if (ant.m_20280_(target) > closeEnough * closeEnough) {
            // Re-issues travelTo only when ant.f_19797_ is a multiple of 10, not on every call.
            // Moving away again resets closeTicks.
            if (ant.f_19797_ % 10 == 0) {
                ant.travelTo(at, moveSpeed);
            }
            closeTicks = 0;
            return;
        }

        ant.m_21573_().m_26573_();
        closeTicks++;
        // The threshold is re-rolled on each call within 35 to 64, so the dwell ends the first
        // time closeTicks exceeds that call's roll.
        if (closeTicks > 35 + ant.m_217043_().m_188503_(30)) {
            curiosity = null;
            ant.m_21573_().m_26573_();
        }
    }

    @Nullable
    private Entity findCuriosity() {
        Level level = ant.m_9236_();
        // Searches a box around the ant's bounds that is 4 high in each direction.
        AABB box = ant.m_20191_().m_82377_(noticeRange, 4.0D, noticeRange);

        // Living entities take priority; items are searched only when no body passes
        // isInterestingBody. Ties on distance keep the first one found.
        List<LivingEntity> bodies = level.m_6443_(LivingEntity.class, box, this::isInterestingBody);
        LivingEntity bestBody = null;
        double bestDistance = Double.MAX_VALUE;
        for (LivingEntity candidate : bodies) {
            double distance = ant.m_20280_(candidate);
            if (distance < bestDistance) {
                bestDistance = distance;
                bestBody = candidate;
            }
        }
        if (bestBody != null) {
            return bestBody;
        }

        List<ItemEntity> items = level.m_6443_(ItemEntity.class, box, item ->
                item.m_6084_() && !item.m_20069_() && ant.m_142582_(item));
        ItemEntity bestItem = null;
        double bestItemDistance = Double.MAX_VALUE;
        for (ItemEntity candidate : items) {
            double distance = ant.m_20280_(candidate);
            if (distance < bestItemDistance) {
                bestItemDistance = distance;
                bestItem = candidate;
            }
        }
        return bestItem;
    }

    private boolean isInterestingBody(LivingEntity candidate) {
        // Rejects in order: the ant itself, colony ants, brood, creepers, armor stands, unseen or
        // aquatic bodies, Enemy instances and mobs targeting this ant. A player passes only when
        // m_7500_(), m_5833_() and CombatTargets.isHostilePlayer are all false.
        if (!candidate.m_6084_() || candidate == ant || candidate instanceof AbstractColonyAntEntity) {
            return false;
        }
        if (candidate instanceof AbstractBroodEntity || candidate instanceof Creeper || candidate instanceof ArmorStand) {
            return false;
        }
        if (candidate.m_20069_() || CombatTargets.isAquatic(candidate) || !ant.m_142582_(candidate)) {
            return false;
        }
        if (candidate instanceof Enemy) {
            return false;
        }
        if (candidate instanceof Mob mob && mob.m_5448_() == ant) {
            return false;
        }
        if (candidate instanceof Player player) {
            return !player.m_7500_() && !player.m_5833_() && !CombatTargets.isHostilePlayer(ant, player);
        }
        return true;
    }
}
