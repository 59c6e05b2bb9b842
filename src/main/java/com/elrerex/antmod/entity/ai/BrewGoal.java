/*
 * Brews stored potion charges for the colony, one per run of the goal. The start check passes only
 * on the server for an ant with no target, once the cooldown and a 20-tick throttle allow it, the
 * colony brain is settled with enough IQ, charges are below the cap and biomass covers one dose;
 * it then picks a food store. Each tick walks the ant to that store, counts work ticks once it is
 * close, then spends biomass for one charge and clears the store. A cleared store fails the
 * continue check, so the stop hook runs and sets the cooldown.
 */
package com.elrerex.antmod.entity.ai;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.entity.AbstractColonyAntEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Potion brewing. Once the colony is settled and its IQ has reached 25 000, an
 * ant walks to the nearest food store and brews one potion charge for every
 * {@link #BIOMASS_PER_DOSE} biomass spent, until the colony holds 16 charges.
 */
public class BrewGoal extends Goal {

    /**
     * Squared so it can be compared with squared distances directly; the ant works within 4 blocks
     * of the store's centre.
     */
    private static final double WORK_DIST_SQR = 4.0d * 4.0d;
    private static final int WORK_TICKS = ColonyConstants.BREW_WORK_TICKS;
    private static final int COOLDOWN = ColonyConstants.BREW_COOLDOWN;
    /** Colony IQ needed before brewing starts. */
    private static final int IQ_UNLOCK = ColonyConstants.IQ_POTIONS;
    /** Biomass spent per dose of stored potion. */
    private static final int BIOMASS_PER_DOSE = ColonyConstants.BREW_BIOMASS_COST;

    private final AbstractColonyAntEntity ant;
    @Nullable
    private BlockPos store;
    private int workTicks;
    /**
     * Counted down by one on each start check while positive, so the rest is measured in start
     * checks, not in game ticks.
     */
    private int cooldown;

    public BrewGoal(AbstractColonyAntEntity ant) {
        this.ant = ant;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        Level level = this.ant.m_9236_();
        if (!(level instanceof ServerLevel serverLevel) || this.ant.m_5448_() != null) {
            return false;
        }
        if (this.cooldown > 0) {
            this.cooldown--;
            return false;
        }
        if (!GoalThrottle.ready(this.ant, 20)) {
            return false;
        }
        ColonyIntelligenceBrain brain = this.ant.getHiveBrain();
        if (brain == null || !brain.settled() || brain.iq() < IQ_UNLOCK) {
            return false;
        }
        // Stand down once the stored-potion reserve is full.
        if (brain.potionCharges() >= ColonyConstants.POTION_CHARGE_MAX) {
            return false;
        }
        // Only brew when the colony can afford the biomass.
        if (brain.biomass() < BIOMASS_PER_DOSE) {
            return false;
        }
        // Tries the store lookup with the flag set first and falls back to the same lookup with it
        // cleared.
        this.store = brain.nearestFoodStore(serverLevel, this.ant.m_20182_(), true);
        if (this.store == null) {
            this.store = brain.nearestFoodStore(serverLevel, this.ant.m_20182_(), false);
        }
        // A missing store, or one whose position is not loaded, gets half the normal cooldown so
        // the search is retried sooner.
        if (this.store == null || !serverLevel.m_46749_(this.store)) {
            this.cooldown = COOLDOWN / 2;
            return false;
        }
        return true;
    }

    @Override
    public boolean m_8045_() {
        // Gaining a target aborts brewing; the tick ends the run by clearing the store.
        return this.store != null && this.ant.m_5448_() == null;
    }

    @Override
    public void m_8056_() {
        this.workTicks = 0;
        // Visually hand carry the brewing flask while working
        this.ant.setHeldItem(new ItemStack(Items.f_42589_));
    }

    @Override
    public void m_8041_() {
        this.store = null;
        this.ant.setHeldItem(ItemStack.f_41583_);
        this.ant.m_21573_().m_26573_();
        // The full cooldown applies whether the brew succeeded or was interrupted.
        this.cooldown = COOLDOWN;
    }

    @Override
    public void m_8037_() {
        Level level = this.ant.m_9236_();
        if (!(level instanceof ServerLevel serverLevel) || this.store == null) {
            return;
        }
        Vec3 center = Vec3.m_82512_(this.store);
        // Travel is requested every tick, so the ant keeps heading for the store until it is in
        // range, where the line below stops navigation and holds it in place.
        this.ant.travelTo(center, 1.0d);
        if (this.ant.m_20182_().m_82557_(center) > WORK_DIST_SQR) {
            return;
        }
        this.ant.m_21573_().m_26573_();
        this.workTicks++;
        if (this.workTicks < WORK_TICKS) {
            // If the work time were 40 ticks, particles would appear on ticks 8, 16, 24 and 32,
            // and the brew would happen on tick 40.
            if (this.workTicks % 8 == 0) {
                serverLevel.m_8767_(ParticleTypes.f_123771_,
                        this.ant.m_20185_(), this.ant.m_20186_() + 0.9d, this.ant.m_20189_(), 4, 0.2, 0.2, 0.2, 0.01);
            }
            return;
        }

        ColonyIntelligenceBrain brain = this.ant.getHiveBrain();
        // Biomass is checked again here because it may have dropped since the start check; if the
        // spend fails, no charge is added, but the run still ends.
        if (brain != null && brain.spendBiomass(BIOMASS_PER_DOSE)) {
            brain.addPotionCharge();
            this.ant.grantIq(ColonyConstants.ANT_IQ_PER_DEED);
            serverLevel.m_5594_(null, this.store, SoundEvents.f_11772_, SoundSource.NEUTRAL, 0.6f, 1.0f);
            serverLevel.m_8767_(ParticleTypes.f_123751_,
                    this.ant.m_20185_(), this.ant.m_20186_() + 0.9d, this.ant.m_20189_(), 8, 0.2, 0.2, 0.2, 0.1);
        }
        // Ends the run after one attempt, whether or not a charge was made.
        this.store = null;
    }
}
