/*
 * Base mob for brood stages that counts ticks until a subclass's mature hook replaces it. On each
 * server tick of the AI step it increments stageTicks, re-reads the colony brain's moisture state
 * every 40 ticks, and matures once stageTicks reaches growthTicks, which shrinks while moist. The
 * colony UUID is set by bondToColony or adopted lazily in getHiveBrain from the nearest settled
 * colony. The bond and tick count are saved to and read from NBT so growth resumes after a reload,
 * while the moisture flag is rebuilt on the next check.
 */
package com.elrerex.antmod.entity;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.brain.ColonyRegistry;
import com.elrerex.antmod.world.ColonyBiomes;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;

import org.jetbrains.annotations.Nullable;

/**
 * Shared base for the immature stages. Unlike caste ants, a brood stage cannot be hurt, is
 * immune to fire and to harmful effects, and never despawns. It matures on a timer, ticking
 * faster while its colony keeps the brood moist. Brood bonds to a colony via its UUID (given to
 * it or adopted from the nearest settled colony).
 */
public abstract class AbstractBroodEntity extends PathfinderMob {

    /**
     * Radius in blocks passed to nearestSettled when an unbonded brood looks for a colony to
     * adopt.
     */
    private static final double HIVE_ADOPTION_RANGE = 96.0D;
    /**
     * Moisture is re-read once per this many ticks, so growthTicks can lag a change in the
     * colony's moisture by up to 40 ticks.
     */
    private static final int MOISTURE_AUDIT_STRIDE = 40;

    /**
     * Volatile, so a bond written on one thread is seen by readers on another; null until bonded
     * or adopted.
     */
    @Nullable
    private volatile UUID colonyId;
    /**
     * Ticks spent in the current stage; saved, so progress survives a reload.
     */
    private int stageTicks;
    /**
     * Countdown to the next moisture check; it starts at 0, so the first server tick decrements it
     * to -1 and checks at once.
     */
    private int moistureAudit;
    /**
     * Cached result of the last check; not saved, so after loading it stays false until the first
     * tick re-reads it.
     */
    private boolean moist;

    protected AbstractBroodEntity(EntityType<? extends AbstractBroodEntity> type, Level level) {
        super(type, level);
        // Marked persistent and barred from picking up items.
        this.m_21530_();
        this.m_21553_(false);
    }

    // ---- hard immunities ----

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean m_5825_() {
        return true;
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        return true;
    }

    @Override
    public boolean m_7301_(MobEffectInstance effect) {
        // Only beneficial effects pass, and only when the parent also accepts them; harmful and
        // neutral effects are refused.
        return effect.m_19544_().m_19486_() && super.m_7301_(effect);
    }

    public static AttributeSupplier.Builder createBroodAttributes() {
        // Plain mob attributes plus a 16-block follow range; subclasses add health and speed on
        // top.
        return Mob.m_21552_().m_22268_(Attributes.f_22277_, 16.0D);
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData spawnData,
                                  @Nullable CompoundTag tag) {
        SpawnGroupData data = super.m_6518_(level, difficulty, reason, spawnData, tag);
        // A spawn egg used outside a colony biome discards the brood after normal spawn setup;
        // other spawn reasons are not checked here, and the spawn data is still returned.
        if (reason == MobSpawnType.SPAWN_EGG && !ColonyBiomes.isColonyBiomeAtSurface(level, this.m_20183_())) {
            this.m_146870_();
        }
        return data;
    }

    public static boolean checkBroodSpawnRules(EntityType<? extends Mob> type, LevelAccessor level,
                                               MobSpawnType spawnReason, BlockPos pos, RandomSource random) {
        // Natural spawns need a colony biome at the position as well as the standard mob spawn
        // rules.
        return ColonyBiomes.isColonyBiome(level, pos) && Mob.m_217057_(type, level, spawnReason, pos, random);
    }

    // ---- growth ----

    public int stageTicks() {
        return this.stageTicks;
    }

    /** Ticks until this stage matures under normal (dry) conditions. */
    protected abstract int baseGrowTicks();

    /** Growth is faster while the brood is moist. */
    public final int growthTicks() {
        int base = this.baseGrowTicks();
        // Example: a 3600-tick base with a moisture percent of 50 gives 1800; the max keeps the
        // result at 1 or more when the product rounds down to 0.
        return this.moist ? Math.max(1, base * ColonyConstants.BROOD_MOISTURE_TIME_PERCENT / 100) : base;
    }

    /** Replaces this stage with its next-stage mob once grown. */
    protected abstract void mature(ServerLevel level);

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Growth and moisture run only on the server; the client runs just the parent step.
        if (!(this.m_9236_() instanceof ServerLevel server)) {
            return;
        }
        this.stageTicks++;
        if (--this.moistureAudit <= 0) {
            this.moistureAudit = MOISTURE_AUDIT_STRIDE;
            ColonyIntelligenceBrain brain = this.getHiveBrain();
            // A missing brain counts as dry; moisture holds only while the brain reports ticks
            // left at the current game time.
            this.moist = brain != null && brain.broodMoistureTicks(server.m_46467_()) > 0L;
        }
        // Checked every tick after the increment; if mature leaves the brood in place, as the
        // larva does when its spawn fails, the check fires again on later ticks.
        if (this.stageTicks >= this.growthTicks()) {
            this.mature(server);
        }
    }

    // ---- colony bond ----

    public void bondToColony(UUID id) {
        // Ignored on the client, so only the server's copy holds the bond.
        if (!this.m_9236_().m_5776_()) {
            this.colonyId = id;
        }
    }

    @Nullable
    public UUID colonyId() {
        return this.colonyId;
    }

    /**
     * The bonded colony's brain. An unbonded brood adopts the nearest settled colony within
     * range and keeps that bond.
     */
    @Nullable
    public ColonyIntelligenceBrain getHiveBrain() {
        // Clients get null; the instanceof check also binds the server level that the registry
        // lookup needs.
        if (this.m_9236_().m_5776_() || !(this.m_9236_() instanceof ServerLevel server)) {
            return null;
        }
        ColonyRegistry registry = ColonyRegistry.get(server);
        UUID id = this.colonyId;
        if (id == null) {
            ColonyIntelligenceBrain nearest = registry.nearestSettled(
                    server.m_46472_(), this.m_20182_(), HIVE_ADOPTION_RANGE);
            if (nearest != null) {
                // The adopted id is stored, so adoption runs once and the bond is then saved with
                // the entity.
                this.colonyId = id = nearest.colonyId();
            }
        }
        // A bonded id can still yield null if the registry has no brain for it.
        return id == null ? null : registry.brain(id);
    }

    // ---- persistence ----

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        UUID id = this.colonyId;
        if (id != null) {
            // Written only when bonded; reading treats a missing Colony entry as unbonded.
            tag.m_128362_("Colony", id);
        }
        tag.m_128405_("StageTicks", this.stageTicks);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A tag without Colony clears any existing bond, and a missing StageTicks reads as 0.
        this.colonyId = tag.m_128403_("Colony") ? tag.m_128342_("Colony") : null;
        this.stageTicks = tag.m_128451_("StageTicks");
    }
}
