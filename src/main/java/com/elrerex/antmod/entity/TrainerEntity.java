/*
 * Defines the trainer caste with fixed body dimensions, a static attribute builder layered on the
 * shared ant attributes, and a goal list that adds the aura, harvesting and a stroll after the
 * parent's goals. Per-caste values come from ColonyConstants, except the literal f_22278_ and
 * f_22277_ entries. canTakeForagingDuty keeps it off foraging.
 */
package com.elrerex.antmod.entity;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.entity.ai.HarvestBiomassGoal;
import com.elrerex.antmod.entity.ai.TrainerAuraGoal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.level.Level;

/**
 * Trainer Ant: a heavy, soldier-like body whose main job is the trainer aura goal,
 * with biomass harvesting below it.
 */
public class TrainerEntity extends AbstractColonyAntEntity {

    public static final float BODY_WIDTH  = 1.3f;
    public static final float BODY_HEIGHT = 2.6f;
    /**
     * Used only by renderLengthBlocks, which is not an override and hands this value to callers
     * that ask the trainer directly.
     */
    public static final float RENDER_LENGTH_BLOCKS = 2.9f;

    public TrainerEntity(EntityType<? extends TrainerEntity> type, Level level) {
        super(type, level);
        // Set after super(...), so 16 replaces the parent's value.
        this.f_21364_ = 16;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Uses the same literal 0.5 and 32.0 as SoldierEntity for its last two attributes. Each
        // replaces the shared value from createAntAttributes().
        return AbstractColonyAntEntity.createAntAttributes()
                .m_22268_(Attributes.f_22276_, ColonyConstants.TRAINER_MAX_HEALTH)
                .m_22268_(Attributes.f_22279_, ColonyConstants.TRAINER_MOVEMENT_SPEED)
                .m_22268_(Attributes.f_22281_, ColonyConstants.TRAINER_ATTACK_DAMAGE)
                .m_22268_(Attributes.f_22284_, ColonyConstants.TRAINER_ARMOR)
                .m_22268_(Attributes.f_22278_, 0.5)
                .m_22268_(Attributes.f_22277_, 32.0);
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
        // super.m_8099_() runs first. The aura at 2 then ranks above harvesting at 3, and both
        // rank above the 0.85-speed stroll at 6.
        super.m_8099_();
        this.f_21345_.m_25352_(2, new TrainerAuraGoal(this));
        this.f_21345_.m_25352_(3, new HarvestBiomassGoal(this));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.85));
    }

    /** Never sent out to forage. */
    @Override
    public boolean canTakeForagingDuty() {
        return false;
    }
}
