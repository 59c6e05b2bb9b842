// Plain stand-in for net.minecraft.world.entity.ai.goal.target.TargetGoal (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import org.jetbrains.annotations.Nullable;

/** Keeps the mob's target while it stays valid, within follow range and (if it must be seen) not out of sight for 60 ticks. */
public abstract class TargetGoal extends Goal {
    protected final Mob mob;
    protected final boolean mustSee;
    @Nullable
    protected LivingEntity targetMob;
    private int unseenTicks;

    public TargetGoal(Mob mob, boolean mustSee) {
        this.mob = mob;
        this.mustSee = mustSee;
    }

    /** Alive, in the same level, not the mob itself and not a creative or spectating player. */
    public static boolean canTarget(Mob mob, LivingEntity target) {
        return target != mob && target.m_6084_() && target.m_9236_() == mob.m_9236_()
                && !(target instanceof Player player && (player.m_7500_() || player.m_5833_()));
    }

    protected double followDistance() {
        return mob.m_21133_(Attributes.f_22277_);
    }

    @Override
    public boolean m_8045_() {
        LivingEntity target = mob.m_5448_() != null ? mob.m_5448_() : targetMob;
        if (target == null || !canTarget(mob, target) || mob.m_20280_(target) > followDistance() * followDistance()) return false;
        if (mustSee) {
            if (mob.m_142582_(target)) unseenTicks = 0;
            else if (++unseenTicks > 60) return false;
        }
        mob.m_6710_(target);
        return true;
    }

    @Override
    public void m_8056_() {
        unseenTicks = 0;
    }

    @Override
    public void m_8041_() {
        mob.m_6710_(null);
        targetMob = null;
    }
}
