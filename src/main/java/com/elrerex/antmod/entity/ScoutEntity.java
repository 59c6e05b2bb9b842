/*
 * Defines the scout as a WorkerEntity subclass that keeps the worker body size but replaces the
 * reward value, attributes, goals and encounter scan radius. Unlike the other worker variants, its
 * m_8099_ calls neither super nor registerBaseAntGoals, so its goal list is only the six goals it
 * adds itself. canTakeForagingDuty turns off the foraging that WorkerEntity allows.
 */
package com.elrerex.antmod.entity;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.entity.ai.CuriosityGoal;
import com.elrerex.antmod.entity.ai.ScoutFleeGoal;
import com.elrerex.antmod.entity.ai.ScoutPatrolGoal;
import com.elrerex.antmod.entity.ai.WaterEscapeGoal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Scout Ant: a fast, unarmed wanderer with a long follow range that patrols,
 * investigates and flees rather than fights.
 */
public class ScoutEntity extends WorkerEntity {

    public ScoutEntity(EntityType<? extends ScoutEntity> type, Level level) {
        super(type, level);
        // Replaces the 5 that the WorkerEntity constructor sets, because that constructor runs
        // first.
        this.f_21364_ = 6;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Built from createAntAttributes() directly, so none of WorkerEntity's attribute values
        // carry over.
        return AbstractColonyAntEntity.createAntAttributes()
                .m_22268_(Attributes.f_22276_, ColonyConstants.SCOUT_MAX_HEALTH)
                .m_22268_(Attributes.f_22279_, ColonyConstants.SCOUT_MOVEMENT_SPEED)
                .m_22268_(Attributes.f_22281_, 0.0)   // never fights
                .m_22268_(Attributes.f_22284_, 0.0)
                .m_22268_(Attributes.f_22277_, 64.0);
    }

    @Override
    protected void m_8099_() {
        // Added in rank order: water escape, fleeing, curiosity, patrol, then the two look goals
        // at 10 and 11 below them.
        this.f_21345_.m_25352_(0, new WaterEscapeGoal(this));              // outranks all
        this.f_21345_.m_25352_(1, new ScoutFleeGoal(this));
        this.f_21345_.m_25352_(2, new CuriosityGoal(this, 20.0, 1.0, 140, 320));
        this.f_21345_.m_25352_(3, new ScoutPatrolGoal(this));
        this.f_21345_.m_25352_(10, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(11, new RandomLookAroundGoal(this));
        // Scouts never fight — registerBaseAntGoals() (and thus SwarmAssistGoal)
        // is deliberately not called here.
    }

    @Override
    public boolean canTakeForagingDuty() {
        return false;
    }

    /** Wider encounter scan than the default. */
    @Override
    protected double encounterScanRadius() {
        return ColonyConstants.SCOUT_SCAN_RADIUS;
    }
}
