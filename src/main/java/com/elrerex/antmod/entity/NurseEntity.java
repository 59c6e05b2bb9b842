/*
 * Defines the nurse as a WorkerEntity variant that keeps the worker body size and the 5 set in the
 * worker constructor, but replaces the attributes and the goal list. createAttributes starts again
 * from the shared ant attributes rather than from WorkerEntity's.
 */
package com.elrerex.antmod.entity;

import com.elrerex.antmod.entity.ai.NurseEscortGoal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.level.Level;

/**
 * Nurse Ant: a fast, unarmored worker variant that runs the escort goal instead of
 * the worker job goals.
 */
public class NurseEntity extends WorkerEntity {

    public NurseEntity(EntityType<? extends NurseEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return AbstractColonyAntEntity.createAntAttributes()
                .m_22268_(Attributes.f_22276_, 15.0)
                .m_22268_(Attributes.f_22279_, 0.38)
                .m_22268_(Attributes.f_22281_, 4.0)
                .m_22268_(Attributes.f_22284_, 0.0);
    }

    @Override
    protected void m_8099_() {
        // registerBaseAntGoals() is used instead of super.m_8099_(), so none of WorkerEntity's job
        // goals are added, and NurseEscortGoal at 1 ranks above everything the caste adds.
        registerBaseAntGoals();
        this.f_21345_.m_25352_(1, new NurseEscortGoal(this));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.9));
    }

    /** Nurses don't forage. */
    @Override
    public boolean canTakeForagingDuty() {
        return false;
    }
}
