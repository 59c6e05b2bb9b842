package com.elrerex.antmod.entity;

import com.elrerex.antmod.entity.ai.SpongeBearGoal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.level.Level;

/** Absorbent caste: a worker variant with the base ant goals, the sponge-bearing job and a stroll. */
public class SpongeBearerEntity extends WorkerEntity {

    /**
     * Inherits WorkerEntity's body size and its trail pass after each AI step.
     */
    public SpongeBearerEntity(EntityType<? extends SpongeBearerEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return AbstractColonyAntEntity.createAntAttributes()
                .m_22268_(Attributes.f_22276_, 30.0)
                .m_22268_(Attributes.f_22279_, 0.35)
                .m_22268_(Attributes.f_22281_, 4.0)
                .m_22268_(Attributes.f_22284_, 3.0);
    }

    @Override
    protected void m_8099_() {
        // Calls registerBaseAntGoals(), not super.m_8099_(), so WorkerEntity's job goals stay out
        // and only its own job and the stroll are added.
        registerBaseAntGoals();
        this.f_21345_.m_25352_(4, new SpongeBearGoal(this));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.9));
    }

    @Override
    public boolean canTakeForagingDuty() {
        return false;
    }
}
