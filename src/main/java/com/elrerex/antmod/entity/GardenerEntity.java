/*
 * Defines the gardener caste the same way as the brewer, with TendLivestockGoal as its job. The
 * constructor keeps the parent defaults, attributes come from ColonyConstants, the body is fixed
 * at 0.6 by 1.8, and the two caste goals are added after the parent's goals.
 */
package com.elrerex.antmod.entity;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.entity.ai.TendLivestockGoal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.level.Level;

/**
 * Gardener Ant: a non-foraging caste that tends the colony's livestock.
 */
public class GardenerEntity extends AbstractColonyAntEntity {

    public GardenerEntity(EntityType<? extends GardenerEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return AbstractColonyAntEntity.createAntAttributes()
                .m_22268_(Attributes.f_22276_, ColonyConstants.GARDENER_MAX_HEALTH)
                .m_22268_(Attributes.f_22279_, ColonyConstants.GARDENER_MOVEMENT_SPEED)
                .m_22268_(Attributes.f_22281_, ColonyConstants.GARDENER_ATTACK_DAMAGE)
                .m_22268_(Attributes.f_22284_, ColonyConstants.GARDENER_ARMOR);
    }

    @Override
    public float hardBodyWidth() {
        // Matches WorkerEntity's BODY_WIDTH and BODY_HEIGHT as literals, so edits to those
        // constants do not reach this caste.
        return 0.6f;
    }

    @Override
    public float hardBodyHeight() {
        return 1.8f;
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        // Livestock tending at 3 ranks ahead of the 0.9-speed stroll at 6.
        this.f_21345_.m_25352_(3, new TendLivestockGoal(this));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.9));
    }

    /** Stays in the colony. */
    @Override
    public boolean canTakeForagingDuty() {
        return false;
    }
}
