/*
 * Warden caste: base ant goals plus a blessing goal and a stroll, with health, speed and armor
 * from ColonyConstants and attack damage pinned at 0. It reports no foraging duty.
 */
package com.elrerex.antmod.entity;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.entity.ai.WardenBlessGoal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.level.Level;

/** Warden: a blessing caste that does not forage. */
public class AntWardenEntity extends AbstractColonyAntEntity {

    public AntWardenEntity(EntityType<? extends AntWardenEntity> type, Level level) {
        super(type, level);
        // Experience dropped on death.
        this.f_21364_ = 12;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Attack damage is set to 0 here rather than read from ColonyConstants.
        return createAntAttributes()
                .m_22268_(Attributes.f_22276_, ColonyConstants.WARDEN_MAX_HEALTH)
                .m_22268_(Attributes.f_22279_, ColonyConstants.WARDEN_MOVEMENT_SPEED)
                .m_22268_(Attributes.f_22281_, 0.0D)
                .m_22268_(Attributes.f_22284_, ColonyConstants.WARDEN_ARMOR);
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
        // Priority 1 puts blessing ahead of the stroll at 6.
        this.f_21345_.m_25352_(1, new WardenBlessGoal(this));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.9D));
    }

    @Override
    public boolean canTakeForagingDuty() {
        // Returning false keeps the Warden out of foraging duty.
        return false;
    }
}
