package com.elrerex.antmod.entity;

import com.elrerex.antmod.entity.ai.FrassBuilderGoal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.level.Level;

/** Plasterer caste: a wider worker body with the base ant goals, frass building and a stroll. */
public class FrassPlastererEntity extends WorkerEntity {

    public FrassPlastererEntity(EntityType<? extends FrassPlastererEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return AbstractColonyAntEntity.createAntAttributes()
                .m_22268_(Attributes.f_22276_, 45.0)
                .m_22268_(Attributes.f_22279_, 0.26)
                .m_22268_(Attributes.f_22281_, 4.0)
                .m_22268_(Attributes.f_22284_, 6.0);
    }

    @Override
    public float hardBodyWidth() {
        // The wider plasterer body, 0.8 against the worker's 0.6. The height is inherited
        // from WorkerEntity (1.8).
        return BODY_WIDTH_PLASTERER;
    }

    @Override
    protected void m_8099_() {
        // Calls registerBaseAntGoals() rather than super.m_8099_(), which would also add
        // WorkerEntity's job goals such as SurfaceForageGoal.
        registerBaseAntGoals();
        this.f_21345_.m_25352_(4, new FrassBuilderGoal(this));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.9));
    }

    @Override
    public boolean canTakeForagingDuty() {
        return false;
    }
}
