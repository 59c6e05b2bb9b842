package com.elrerex.antmod.entity;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.entity.ai.CrusherBreakGoal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.level.Level;

/** Crusher: a sturdy caste that does not forage and breaks the block ahead while it fights. */
public class AntCrusherEntity extends AbstractColonyAntEntity {

    public AntCrusherEntity(EntityType<? extends AntCrusherEntity> type, Level level) {
        super(type, level);
        this.f_21364_ = 20;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createAntAttributes()
                .m_22268_(Attributes.f_22276_, ColonyConstants.CRUSHER_MAX_HEALTH)
                .m_22268_(Attributes.f_22279_, ColonyConstants.CRUSHER_MOVEMENT_SPEED)
                .m_22268_(Attributes.f_22281_, 0.0D)
                .m_22268_(Attributes.f_22284_, ColonyConstants.CRUSHER_ARMOR);
    }

    @Override
    public float hardBodyWidth() {
        // Wider than the 0.6 used by the Healer, Spitter, Turret and Warden; same 1.8 height.
        return 0.8F;
    }

    @Override
    public float hardBodyHeight() {
        return 1.8F;
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        // Breaking the block ahead runs beside the base goals' melee chase, so it sits on the
        // target selector after its two target goals: on the goal selector its LOOK flag would
        // stop the chase.
        this.f_21346_.m_25352_(3, new CrusherBreakGoal(this));
        // Base goals from super are kept; the stroll takes slot 6, as in the other castes.
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.9D));
    }

    @Override
    public boolean canTakeForagingDuty() {
        // Kept off foraging duty, like every caste shown here.
        return false;
    }
}
