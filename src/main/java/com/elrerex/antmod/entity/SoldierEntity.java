package com.elrerex.antmod.entity;

import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.entity.ai.ClearObstructionGoal;
import com.elrerex.antmod.entity.ai.HarvestBiomassGoal;
import com.elrerex.antmod.entity.ai.SampleIntelGoal;
import com.elrerex.antmod.entity.ai.SiegeAberrationGoal;
import com.elrerex.antmod.entity.ai.SoldierCombatGoal;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.level.Level;

/**
 * Soldier Ant: a dedicated defender that fights, sieges, clears its way, samples intel and
 * harvests biomass.
 */
public class SoldierEntity extends AbstractColonyAntEntity {

    public static final float BODY_WIDTH  = 1.4f;
    public static final float BODY_HEIGHT = 2.8f;
    /** Length of the rendered model, in blocks. */
    public static final float RENDER_LENGTH_BLOCKS = 3.5f;

    public SoldierEntity(EntityType<? extends SoldierEntity> type, Level level) {
        super(type, level);
        this.f_21364_ = 12;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return AbstractColonyAntEntity.createAntAttributes()
                .m_22268_(Attributes.f_22276_, 80.0)
                .m_22268_(Attributes.f_22279_, 0.34)
                .m_22268_(Attributes.f_22281_, 14.0)
                .m_22268_(Attributes.f_22284_, 20.0)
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
        // The base goals come first, and the soldier's own goals are added on top.
        super.m_8099_();
        // Combat ahead of everything else.
        this.f_21345_.m_25352_(0, new SoldierCombatGoal(this));
        // Siege attack and clearing a blocked way come right after combat.
        this.f_21345_.m_25352_(1, new SiegeAberrationGoal(this));
        this.f_21345_.m_25352_(1, new ClearObstructionGoal(this));
        this.f_21345_.m_25352_(2, new SampleIntelGoal(this));
        this.f_21345_.m_25352_(3, new HarvestBiomassGoal(this));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.9));
    }

    /**
     * On a successful server-side hit against the colony's current siege target, deals
     * an extra fixed 4.5 mob-attack damage.
     */
    @Override
    public boolean m_7327_(Entity target) {
        // The normal hit always runs first. The bonus is only considered when that hit landed.
        boolean hit = super.m_7327_(target);
        // The bonus hit needs a LivingEntity, so any other kind of target never gets the bonus.
        if (hit && !this.m_9236_().m_5776_() && target instanceof LivingEntity living) {
            ColonyIntelligenceBrain brain = getHiveBrain();
            // siegeEntityId() is null-checked before equals, so having no siege target just skips
            // the bonus.
            if (brain != null && brain.siegeEntityId() != null
                    && brain.siegeEntityId().equals(target.m_20148_())) {
                target.f_19802_ = 0;
                living.m_6469_(this.m_269291_().m_269333_(this), 4.5f);
            }
        }
        // Returns only the normal hit's result; the bonus never changes it. A landed hit on the
        // siege target makes two damage calls: the normal one, then a fixed 4.5 with the target's
        // invulnerability window (f_19802_) cleared, since that window would swallow the smaller bonus.
        return hit;
    }
}
