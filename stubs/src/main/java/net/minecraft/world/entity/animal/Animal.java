// Plain stand-in for net.minecraft.world.entity.animal.Animal (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.entity.animal;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A plain passive animal: strolls, looks around, and can be put in love for a while. */
public abstract class Animal extends PathfinderMob {
    private int inLove;

    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    /**
     * The real Animal registers no goals of its own; this stub gives every subclass these three.
     */
    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 6.0F));
        f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
    }

    public boolean m_5957_() {
        return inLove <= 0;
    }

    public void m_27601_(int ticks) {
        inLove = ticks;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (inLove > 0) inLove--;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("InLove", inLove);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        inLove = tag.m_128451_("InLove");
    }
}
