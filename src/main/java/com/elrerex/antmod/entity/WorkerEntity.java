package com.elrerex.antmod.entity;

import com.elrerex.antmod.entity.ai.ColonyEvacuationGoal;
import com.elrerex.antmod.entity.ai.ExcavateQuarryGoal;
import com.elrerex.antmod.entity.ai.FarmGoal;
import com.elrerex.antmod.entity.ai.FellTreeGoal;
import com.elrerex.antmod.entity.ai.HarvestBiomassGoal;
import com.elrerex.antmod.entity.ai.HaulMiddenGoal;
import com.elrerex.antmod.entity.ai.RestChamberGoal;
import com.elrerex.antmod.entity.ai.SearchGoal;
import com.elrerex.antmod.entity.ai.SurfaceForageGoal;
import com.elrerex.antmod.entity.ai.SwarmAssistGoal;
import com.elrerex.antmod.entity.ai.TendLarderGoal;
import com.elrerex.antmod.entity.ai.ToolUseGoal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.level.Level;

/**
 * The generic soft worker: assists the swarm, flees alarms, searches, mines quarries, harvests,
 * tends the larder, hauls midden, uses tools, farms, fells trees, surface-forages and rests.
 */
public class WorkerEntity extends AbstractColonyAntEntity {

    /**
     * FrassPlastererEntity, NurseEntity, ScoutEntity and SpongeBearerEntity inherit these. Only
     * the plasterer returns a different width.
     */
    public static final float BODY_WIDTH   = 0.6f;
    /** Plasterers have a wider body. */
    public static final float BODY_WIDTH_PLASTERER = 0.8f;
    public static final float BODY_HEIGHT  = 1.8f;

    public WorkerEntity(EntityType<? extends WorkerEntity> type, Level level) {
        super(type, level);
        // Subclasses that set their own value do it after this line runs; for example, ScoutEntity
        // sets 6.
        this.f_21364_ = 5;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return AbstractColonyAntEntity.createAntAttributes()
                .m_22268_(Attributes.f_22276_, 30.0)
                .m_22268_(Attributes.f_22279_, 0.32)
                .m_22268_(Attributes.f_22281_, 4.0)
                .m_22268_(Attributes.f_22284_, 2.0);
    }

    @Override
    public float hardBodyWidth() {
        return BODY_WIDTH;
    }

    @Override
    public float hardBodyHeight() {
        return BODY_HEIGHT;
    }

    /** Registers only the base ant goals, so subclasses can skip the worker job goals. */
    protected void registerBaseAntGoals() {
        // Goes straight to the parent's m_8099_(), skipping WorkerEntity's own override. A
        // subclass calling super.m_8099_() would get every job goal instead.
        super.m_8099_();
    }

    @Override
    protected void m_8099_() {
        registerBaseAntGoals();
        // SwarmAssistGoal at rank 0 outranks every other worker goal.
        this.f_21345_.m_25352_(0, new SwarmAssistGoal(this));
        // Fleeing an alarm ranks with the base defence goal.
        this.f_21345_.m_25352_(1, new ColonyEvacuationGoal(this));
        this.f_21345_.m_25352_(2, new SearchGoal(this));
        // Mining ranks below larder tending and midden hauling, so open orders do not starve them.
        this.f_21345_.m_25352_(7, new ExcavateQuarryGoal(this));
        this.f_21345_.m_25352_(4, new HarvestBiomassGoal(this));
        // Larder tending ranks below harvesting.
        this.f_21345_.m_25352_(5, new TendLarderGoal(this));
        this.f_21345_.m_25352_(6, new HaulMiddenGoal(this));
        this.f_21345_.m_25352_(6, new ToolUseGoal(this));
        this.f_21345_.m_25352_(6, new FarmGoal(this));
        this.f_21345_.m_25352_(7, new FellTreeGoal(this));
        // SurfaceForageGoal is added only here. Every subclass shown answers false from
        // canTakeForagingDuty().
        this.f_21345_.m_25352_(7, new SurfaceForageGoal(this));
        // Low priority so other duties outrank resting.
        this.f_21345_.m_25352_(8, new RestChamberGoal(this));
        this.f_21345_.m_25352_(9, new WaterAvoidingRandomStrollGoal(this, 0.9));
    }

    @Override
    public boolean canTakeForagingDuty() {
        // The only caste here that returns true. Every subclass overrides it to false.
        return true;
    }

    /** Runs the trail pass after each AI step. */
    @Override
    public void m_8107_() {
        // No subclass shown replaces this method, so nurses, scouts, plasterers and sponge bearers
        // run the trail pass too.
        super.m_8107_();
        runTrailPass();
    }
}
