// Plain stand-in for net.minecraft.world.entity.ai.goal.MeleeAttackGoal (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;

/** Chases the mob's target (re-pathing every 10 ticks) and hits it (doHurtTarget) when in reach, at most once every 20 ticks. */
public class MeleeAttackGoal extends Goal {
    protected final PathfinderMob mob;
    private final double speed;
    private final boolean followUnseen;
    private int cooldown, repath, retryAt;

    public MeleeAttackGoal(PathfinderMob mob, double speed, boolean followEvenIfNotSeen) {
        this.mob = mob;
        this.speed = speed;
        this.followUnseen = followEvenIfNotSeen;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity target = mob.m_5448_();
        if (target == null || !TargetGoal.canTarget(mob, target) || mob.f_19797_ < retryAt) return false;
        if (inReach(target) || mob.m_21573_().m_5624_(target, speed)) return true;
        retryAt = mob.f_19797_ + 20;
        return false;
    }

    @Override
    public boolean m_8045_() {
        LivingEntity target = mob.m_5448_();
        return target != null && TargetGoal.canTarget(mob, target)
                && (followUnseen || !mob.m_21573_().m_26571_() || inReach(target));
    }

    @Override
    public void m_8056_() {
        cooldown = 0;
        repath = 0;
    }

    @Override
    public void m_8041_() {
        mob.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        LivingEntity target = mob.m_5448_();
        if (target == null) return;
        mob.m_21563_().m_24960_(target, 30.0F, 30.0F);
        boolean reach = inReach(target);
        // Fixed 10-tick repath here; Minecraft waits a random 4 to 10 ticks, and longer for
        // distant targets.
        if (!reach && --repath <= 0) {
            repath = 10;
            mob.m_21573_().m_5624_(target, speed);
        }
        if (cooldown > 0) cooldown--;
        if (reach && cooldown <= 0) {
            cooldown = 20;
            mob.m_6674_(InteractionHand.MAIN_HAND);
            mob.m_7327_(target);
        }
    }

    /**
     * Reach squared here is ((own width + target width) / 2 + 1)²; Minecraft 1.20.1 uses (2 × own
     * width)² + target width.
     */
    private boolean inReach(LivingEntity target) {
        double reach = (mob.m_20205_() + target.m_20205_()) * 0.5D + 1.0D;
        return mob.m_20280_(target) <= reach * reach;
    }
}
