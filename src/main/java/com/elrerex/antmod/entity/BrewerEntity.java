/*
 * Defines the brewer caste. The constructor keeps the parent's defaults, the static attribute
 * builder draws every caste value from ColonyConstants, the body is fixed at 0.6 by 1.8, and the
 * goal list adds BrewGoal and a stroll after the parent's goals.
 */
package com.elrerex.antmod.entity;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.entity.ai.BrewGoal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.level.Level;

/**
 * Brewer Ant: a non-foraging caste that runs the brewing goal.
 */
public class BrewerEntity extends AbstractColonyAntEntity {

    public BrewerEntity(EntityType<? extends BrewerEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return AbstractColonyAntEntity.createAntAttributes()
                .m_22268_(Attributes.f_22276_, ColonyConstants.BREWER_MAX_HEALTH)
                .m_22268_(Attributes.f_22279_, ColonyConstants.BREWER_MOVEMENT_SPEED)
                .m_22268_(Attributes.f_22281_, ColonyConstants.BREWER_ATTACK_DAMAGE)
                .m_22268_(Attributes.f_22284_, ColonyConstants.BREWER_ARMOR);
    }

    @Override
    public float hardBodyWidth() {
        // Same width and height as WorkerEntity's BODY_WIDTH and BODY_HEIGHT, but written as
        // literals, so changing those constants leaves this caste unchanged.
        return 0.6f;
    }

    @Override
    public float hardBodyHeight() {
        return 1.8f;
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        // Brewing at 3 ranks ahead of the stroll at 6, while the parent's goals added by super
        // keep their own slots.
        this.f_21345_.m_25352_(3, new BrewGoal(this));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.8));
    }

    /** Brewers don't go out to forage. */
    @Override
    public boolean canTakeForagingDuty() {
        return false;
    }
}
