/*
 * Healer caste: base ant goals plus a heal-allies goal and a stroll, with health, speed and armor
 * from ColonyConstants and attack damage pinned at 0. It reports no foraging duty.
 */
package com.elrerex.antmod.entity;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.entity.ai.HealAlliesGoal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.level.Level;

/** Healer: heals nearby allied ants and does not forage. */
public class AntHealerEntity extends AbstractColonyAntEntity {

    public AntHealerEntity(EntityType<? extends AntHealerEntity> type, Level level) {
        super(type, level);
        // Experience dropped on death.
        this.f_21364_ = 10;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Attack damage is set to 0 here rather than read from ColonyConstants.
        return createAntAttributes()
                .m_22268_(Attributes.f_22276_, ColonyConstants.HEALER_MAX_HEALTH)
                .m_22268_(Attributes.f_22279_, ColonyConstants.HEALER_MOVEMENT_SPEED)
                .m_22268_(Attributes.f_22281_, 0.0D)
                .m_22268_(Attributes.f_22284_, ColonyConstants.HEALER_ARMOR);
    }

    @Override
    public float hardBodyWidth() {
        // Hard body of 0.6 by 1.8 blocks, the same as the Spitter, Turret and Warden.
        return 0.6F;
    }

    @Override
    public float hardBodyHeight() {
        return 1.8F;
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        // Priority 1 puts healing ahead of the stroll at 6 and ahead of any base goal added with a
        // higher number.
        this.f_21345_.m_25352_(1, new HealAlliesGoal(this));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.9D));
    }

    @Override
    public boolean canTakeForagingDuty() {
        // Returning false keeps the Healer out of foraging duty.
        return false;
    }
}
