/*
 * Defines the suicide-bomber caste with compact fixed dimensions, a static attribute builder
 * layered on the shared ant attributes, and a goal list that adds SuicideBombGoal and a fast
 * stroll after the parent's goals. Per-caste values come from ColonyConstants, except the literal
 * f_22278_ and f_22277_ entries. canTakeForagingDuty keeps it off foraging.
 */
package com.elrerex.antmod.entity;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.entity.ai.SuicideBombGoal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.level.Level;

/**
 * Suicide Bomber: a compact shock unit driven by the suicide-bomb goal.
 */
public class SuicideBomberEntity extends AbstractColonyAntEntity {

    public static final float BODY_WIDTH  = 0.9f;
    public static final float BODY_HEIGHT = 1.7f;
    /** Length of the rendered model, in blocks. */
    public static final float RENDER_LENGTH_BLOCKS = 2.3f;

    public SuicideBomberEntity(EntityType<? extends SuicideBomberEntity> type, Level level) {
        super(type, level);
        // Set after super(...), so 6 replaces the parent's value.
        this.f_21364_ = 6;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // f_22278_ is written out as 0.0, where the heavier castes here use 0.45 to 0.7. Because
        // it follows createAntAttributes(), it replaces any shared value for that attribute.
        return AbstractColonyAntEntity.createAntAttributes()
                .m_22268_(Attributes.f_22276_, ColonyConstants.SUICIDE_BOMBER_MAX_HEALTH)
                .m_22268_(Attributes.f_22279_, ColonyConstants.SUICIDE_BOMBER_MOVEMENT_SPEED)
                .m_22268_(Attributes.f_22281_, ColonyConstants.SUICIDE_BOMBER_ATTACK_DAMAGE)
                .m_22268_(Attributes.f_22284_, ColonyConstants.SUICIDE_BOMBER_ARMOR)
                .m_22268_(Attributes.f_22278_, 0.0)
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
        // SuicideBombGoal at 1 ranks above the stroll, whose speed modifier of 1.0 is the highest
        // of the strolls shown.
        super.m_8099_();
        this.f_21345_.m_25352_(1, new SuicideBombGoal(this));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 1.0));
    }

    /** A consumable unit, not a worker — never sent foraging. */
    @Override
    public boolean canTakeForagingDuty() {
        return false;
    }
}
