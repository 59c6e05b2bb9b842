/*
 * Destroyer caste: fixed large body and render sizes, attributes from ColonyConstants, a
 * biomass-harvest goal and a slow stroll on top of the base goals, and no foraging duty. It also
 * drives a red, ten-notch boss bar. The server AI step pushes the health fraction to the bar every
 * 20 ticks, players are added as they start tracking the entity and removed when they stop, and
 * all are cleared when the entity is removed.
 */
package com.elrerex.antmod.entity;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.entity.ai.HarvestBiomassGoal;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.level.Level;

/**
 * Destroyer: a huge caste shown with a boss bar. It harvests biomass and does not forage.
 */
public class AntDestroyerEntity extends AbstractColonyAntEntity {

    /**
     * Body size in blocks, returned by the hard-body overrides.
     */
    public static final float BODY_WIDTH = 4.8F;
    public static final float BODY_HEIGHT = 5.8F;
    /**
     * Length used for rendering through renderLengthBlocks; it is separate from the body width.
     */
    public static final float RENDER_LENGTH_BLOCKS = 12.0F;

    /**
     * One bar per Destroyer, built with the entity; the title is a translation key, so each client
     * shows its own language.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            Component.m_237115_("entity.elrerex_ant_mod.ant_destroyer"),
            BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10);

    public AntDestroyerEntity(EntityType<? extends AntDestroyerEntity> type, Level level) {
        super(type, level);
        // Experience dropped on death.
        this.f_21364_ = 120;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Health, speed, damage, armor and knockback resistance come from ColonyConstants; follow
        // range is fixed at 48 blocks.
        return createAntAttributes()
                .m_22268_(Attributes.f_22276_, ColonyConstants.DESTROYER_MAX_HEALTH)
                .m_22268_(Attributes.f_22279_, ColonyConstants.DESTROYER_MOVEMENT_SPEED)
                .m_22268_(Attributes.f_22281_, ColonyConstants.DESTROYER_ATTACK_DAMAGE)
                .m_22268_(Attributes.f_22284_, ColonyConstants.DESTROYER_ARMOR)
                .m_22268_(Attributes.f_22278_, ColonyConstants.DESTROYER_KNOCKBACK_RESISTANCE)
                .m_22268_(Attributes.f_22277_, 48.0D);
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
        super.m_8099_();
        // Priority 3 puts harvesting ahead of the stroll at 6, since lower numbers win.
        this.f_21345_.m_25352_(3, new HarvestBiomassGoal(this));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.8D));
    }

    @Override
    public boolean canTakeForagingDuty() {
        return false;
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        // The bar updates once a second rather than every tick; progress is health over max
        // health, so 150 of 600 shows 0.25.
        if (this.f_19797_ % 20 == 0) {
            this.bossEvent.m_142711_(this.m_21223_() / this.m_21233_());
        }
    }

    @Override
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        // Each player who starts tracking the entity sees the bar; the matching removal follows
        // when tracking stops.
        this.bossEvent.m_6543_(player);
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        this.bossEvent.m_6539_(player);
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Players are cleared before the parent removal so no stale bar stays on their screens.
        this.bossEvent.m_7706_();
        super.m_142687_(reason);
    }
}
