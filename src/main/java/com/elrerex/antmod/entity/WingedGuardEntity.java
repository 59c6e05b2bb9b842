/*
 * Defines the winged-guard caste with fixed body dimensions, a static attribute builder layered on
 * the shared ant attributes, and a goal list that adds diving, harvesting and a stroll after the
 * parent's goals. Per-caste values come from ColonyConstants, except the literal f_22278_ and
 * f_22277_ entries. canTakeForagingDuty keeps it off foraging.
 */
package com.elrerex.antmod.entity;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.entity.ai.HarvestBiomassGoal;
import com.elrerex.antmod.entity.ai.WingedDiveGoal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.level.Level;

/**
 * Winged Guard: a warrior caste that attacks with dives and harvests biomass.
 */
public class WingedGuardEntity extends AbstractColonyAntEntity {

    public static final float BODY_WIDTH  = 1.5f;
    public static final float BODY_HEIGHT = 2.9f;
    /**
     * Read only through renderLengthBlocks, which is not an override.
     */
    public static final float RENDER_LENGTH_BLOCKS = 3.2f;

    public WingedGuardEntity(EntityType<? extends WingedGuardEntity> type, Level level) {
        super(type, level);
        // Set after super(...), so 20 replaces the parent's value.
        f_21364_ = 20;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Each entry replaces the shared value from createAntAttributes(). f_22278_ at 0.45 and
        // f_22277_ at 40.0 sit between the soldier's and the bomber's values.
        return AbstractColonyAntEntity.createAntAttributes()
                .m_22268_(Attributes.f_22276_, ColonyConstants.WINGED_GUARD_MAX_HEALTH)
                .m_22268_(Attributes.f_22279_, ColonyConstants.WINGED_GUARD_MOVEMENT_SPEED)    // ground crawl; dives are the point
                .m_22268_(Attributes.f_22281_, ColonyConstants.WINGED_GUARD_ATTACK_DAMAGE)
                .m_22268_(Attributes.f_22284_, ColonyConstants.WINGED_GUARD_ARMOR)
                .m_22268_(Attributes.f_22278_, 0.45)
                .m_22268_(Attributes.f_22277_, 40.0);
    }

    @Override
    public float hardBodyWidth() {
        return BODY_WIDTH;
    }

    @Override
    public float hardBodyHeight() {
        return BODY_HEIGHT;
    }

    public float renderLengthBlocks() {
        return RENDER_LENGTH_BLOCKS;
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        // WingedDiveGoal at 2 ranks above harvesting at 3 and the 0.9-speed stroll at 6, after the
        // parent's goals from super.
        this.f_21345_.m_25352_(2, new WingedDiveGoal(this));
        this.f_21345_.m_25352_(3, new HarvestBiomassGoal(this));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.9));
    }

    /** Never sent out to forage. */
    @Override
    public boolean canTakeForagingDuty() {
        return false;
    }
}
