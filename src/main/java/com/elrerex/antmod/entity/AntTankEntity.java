/*
 * Tank caste: a large fixed body and render length, attributes from ColonyConstants with fixed
 * knockback resistance and follow range, a biomass-harvest goal and a slow stroll on top of the
 * base goals. It reports no foraging duty.
 */
package com.elrerex.antmod.entity;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.entity.ai.HarvestBiomassGoal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.level.Level;

/** Tank: a large, sturdy caste that harvests biomass and does not forage. */
public class AntTankEntity extends AbstractColonyAntEntity {

    /**
     * Body size in blocks, returned by the hard-body overrides.
     */
    public static final float BODY_WIDTH = 3.4F;
    public static final float BODY_HEIGHT = 3.6F;
    /**
     * Length used for rendering through renderLengthBlocks; it is separate from the body width.
     */
    public static final float RENDER_LENGTH_BLOCKS = 5.0F;

    public AntTankEntity(EntityType<? extends AntTankEntity> type, Level level) {
        super(type, level);
        // Experience dropped on death.
        this.f_21364_ = 40;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Knockback resistance is fixed at 0.9 and follow range at 40 blocks instead of coming
        // from ColonyConstants; the Destroyer reads its resistance from constants and uses a
        // 48-block range.
        return createAntAttributes()
                .m_22268_(Attributes.f_22276_, ColonyConstants.TANK_MAX_HEALTH)
                .m_22268_(Attributes.f_22279_, ColonyConstants.TANK_MOVEMENT_SPEED)
                .m_22268_(Attributes.f_22281_, ColonyConstants.TANK_ATTACK_DAMAGE)
                .m_22268_(Attributes.f_22284_, ColonyConstants.TANK_ARMOR)
                .m_22268_(Attributes.f_22278_, 0.9D)
                .m_22268_(Attributes.f_22277_, 40.0D);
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
        // Priority 3 puts harvesting ahead of the stroll at 6; the Destroyer uses the same pair.
        this.f_21345_.m_25352_(3, new HarvestBiomassGoal(this));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.8D));
    }

    @Override
    public boolean canTakeForagingDuty() {
        // Returning false keeps the Tank out of foraging duty.
        return false;
    }
}
