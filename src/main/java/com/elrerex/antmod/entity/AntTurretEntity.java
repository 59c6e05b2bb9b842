/*
 * Turret caste: base ant goals plus the same ranged bolt goal as the Spitter but with different
 * arguments, a slower stroll, and health, speed, armor, cooldown and range from ColonyConstants.
 * Attack damage is pinned at 0, and it reports no foraging duty.
 */
package com.elrerex.antmod.entity;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.entity.ai.RangedBoltGoal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.level.Level;

/** Turret: relative of the Spitter tuned for durability over mobility. */
public class AntTurretEntity extends AbstractColonyAntEntity {

    public AntTurretEntity(EntityType<? extends AntTurretEntity> type, Level level) {
        super(type, level);
        // Experience dropped on death.
        this.f_21364_ = 15;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Melee damage is 0, so its harm comes from the bolt goal.
        return createAntAttributes()
                .m_22268_(Attributes.f_22276_, ColonyConstants.TURRET_MAX_HEALTH)
                .m_22268_(Attributes.f_22279_, ColonyConstants.TURRET_MOVEMENT_SPEED)
                .m_22268_(Attributes.f_22281_, 0.0D)
                .m_22268_(Attributes.f_22284_, ColonyConstants.TURRET_ARMOR);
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
        // Passes 12.0 and 0.8 where the Spitter passes 3.0 and 1.9, plus its own cooldown and
        // range; priority 1 runs it ahead of the stroll.
        this.f_21345_.m_25352_(1, new RangedBoltGoal(this, 12.0F, ColonyConstants.TURRET_SHOT_COOLDOWN,
                ColonyConstants.TURRET_RANGE, 0.8F));
        // Stroll speed 0.8, below the 0.9 used by the Spitter.
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.8D));
    }

    @Override
    public boolean canTakeForagingDuty() {
        // Returning false keeps the Turret out of foraging duty.
        return false;
    }
}
