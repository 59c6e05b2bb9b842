/*
 * Defines the bomber caste by overriding the hooks of AbstractColonyAntEntity: fixed body
 * dimensions, a static attribute builder layered on the shared ant attributes, and a goal list
 * that adds bombing, harvesting and a stroll after whatever the parent registers. Per-caste values
 * come from ColonyConstants, except the two literal attributes at the end of the builder.
 * canTakeForagingDuty keeps the caste off foraging.
 */
package com.elrerex.antmod.entity;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.entity.ai.BomberBombingGoal;
import com.elrerex.antmod.entity.ai.HarvestBiomassGoal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.level.Level;

/**
 * Bomber Ant: a heavy, walking payload carrier that bombs targets and harvests biomass.
 */
public class BomberEntity extends AbstractColonyAntEntity {

    public static final float BODY_WIDTH  = 2.2f;
    public static final float BODY_HEIGHT = 3.0f;
    /** Length of the rendered model, in blocks. */
    public static final float RENDER_LENGTH_BLOCKS = 5.2f;

    public BomberEntity(EntityType<? extends BomberEntity> type, Level level) {
        super(type, level);
        // Set after super(...) returns, so 45 replaces whatever value the parent constructor left
        // in f_21364_.
        this.f_21364_ = 45;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Each m_22268_ call for an attribute already present in createAntAttributes() replaces
        // the shared value, so these entries override it; f_22278_ at 0.7 and f_22277_ at 48.0 are
        // literals rather than ColonyConstants.
        return AbstractColonyAntEntity.createAntAttributes()
                .m_22268_(Attributes.f_22276_, ColonyConstants.BOMBER_MAX_HEALTH)
                .m_22268_(Attributes.f_22279_, ColonyConstants.BOMBER_MOVEMENT_SPEED)
                .m_22268_(Attributes.f_22281_, ColonyConstants.BOMBER_ATTACK_DAMAGE)
                .m_22268_(Attributes.f_22284_, ColonyConstants.BOMBER_ARMOR)
                .m_22268_(Attributes.f_22278_, 0.7)
                .m_22268_(Attributes.f_22277_, 48.0);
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
        // super.m_8099_() runs first, so the parent's goals are already registered when the caste
        // goals are added beside them.
        super.m_8099_();
        // Bombing outranks harvesting.
        this.f_21345_.m_25352_(2, new BomberBombingGoal(this));
        this.f_21345_.m_25352_(3, new HarvestBiomassGoal(this));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.8));
    }

    /** Walking payload carrier — no surface foraging. */
    @Override
    public boolean canTakeForagingDuty() {
        return false;
    }
}
