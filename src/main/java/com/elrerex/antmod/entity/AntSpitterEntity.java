/*
 * Spitter caste: base ant goals plus a ranged bolt goal and a stroll, with health, speed, armor,
 * shot cooldown and range from ColonyConstants, and attack damage pinned at 0. It reports no
 * foraging duty.
 */
package com.elrerex.antmod.entity;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.entity.ai.RangedBoltGoal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.level.Level;

/** Spitter: a ranged caste that fires bolts and does not forage. */
public class AntSpitterEntity extends AbstractColonyAntEntity {

    public AntSpitterEntity(EntityType<? extends AntSpitterEntity> type, Level level) {
        super(type, level);
        // Experience dropped on death.
        this.f_21364_ = 12;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Melee damage is 0, so its harm comes from the bolt goal.
        return createAntAttributes()
                .m_22268_(Attributes.f_22276_, ColonyConstants.SPITTER_MAX_HEALTH)
                .m_22268_(Attributes.f_22279_, ColonyConstants.SPITTER_MOVEMENT_SPEED)
                .m_22268_(Attributes.f_22281_, 0.0D)
                .m_22268_(Attributes.f_22284_, ColonyConstants.SPITTER_ARMOR);
    }

    @Override
    public float hardBodyWidth() {
        // Hard body of 0.6 by 1.8 blocks.
        return 0.6F;
    }

    @Override
    public float hardBodyHeight() {
        return 1.8F;
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        // The goal gets 3.0 and 1.9 next to cooldown and range; the Turret passes 12.0 and 0.8 to
        // the same goal, and priority 1 runs it ahead of the stroll.
        this.f_21345_.m_25352_(1, new RangedBoltGoal(this, 3.0F, ColonyConstants.SPITTER_SHOT_COOLDOWN,
                ColonyConstants.SPITTER_RANGE, 1.9F));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.9D));
    }

    @Override
    public boolean canTakeForagingDuty() {
        // Returning false keeps the Spitter out of foraging duty.
        return false;
    }
}
