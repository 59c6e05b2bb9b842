package com.elrerex.antmod.entity;

import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.registry.ModEntities;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.level.Level;

/**
 * Larva — wanders around and, once grown, becomes the caste chosen by its colony's brain
 * (a worker when it has no colony). The new ant inherits the larva's colony bond.
 */
public class AntLarvaEntity extends AbstractBroodEntity {

    /** Ticks to mature in the dry: three minutes. */
    public static final int MATURE_TICKS = 3600;

    public AntLarvaEntity(EntityType<? extends AntLarvaEntity> type, Level level) {
        super(type, level);
        this.f_21364_ = 2;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createBroodAttributes()
                .m_22268_(Attributes.f_22276_, 8.0D)
                .m_22268_(Attributes.f_22279_, 0.25D);
    }

    @Override
    protected int baseGrowTicks() {
        return MATURE_TICKS;
    }

    @Override
    protected void m_8099_() {
        // Super is not called here, so the stroll is this larva's only goal.
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.7D));
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // Fixed 0.4 by 0.3, whatever the pose.
        return EntityDimensions.m_20395_(0.4F, 0.3F);
    }

    @Override
    protected void mature(ServerLevel level) {
        ColonyIntelligenceBrain brain = this.getHiveBrain();
        // Becomes a worker when no brain is found, whether unbonded or bonded to a missing colony.
        EntityType<? extends Mob> nextType = brain != null
                ? brain.evolveLarva(level)
                : ModEntities.WORKER.get();
        // Since stageTicks stays past the limit, mature runs again on the next call.
        if (nextType == null) {
            return; // no caste to become — keep the larva
        }
        Mob next = nextType.m_20615_(level);
        if (next == null) {
            return;
        }
        if (next instanceof AbstractColonyAntEntity caste) {
            UUID id = this.colonyId();
            // getHiveBrain above may have just adopted a colony, so this picks up that bond too.
            if (id != null) {
                caste.bondToColony(id);
            }
            // The new caste starts at full health.
            caste.m_21153_(caste.m_21233_());
        }
        next.m_7678_(this.m_20185_(), this.m_20186_(), this.m_20189_(), this.m_146908_(), 0.0F);
        // Finalised with BREEDING and no spawn data or tag.
        next.m_6518_(level, level.m_6436_(this.m_20183_()), MobSpawnType.BREEDING, null, null);
        // The larva is discarded only after the new mob is in the level, so a failed add never
        // loses both.
        if (!level.m_7967_(next)) {
            return; // spawn failed — keep the larva
        }
        this.m_5496_(SoundEvents.f_12470_, 0.6F, 1.2F);
        level.m_8767_(ParticleTypes.f_123759_, this.m_20185_(), this.m_20186_() + 0.2D, this.m_20189_(), 10, 0.15D, 0.1D, 0.15D, 0.01D);
        this.m_146870_();
    }
}
