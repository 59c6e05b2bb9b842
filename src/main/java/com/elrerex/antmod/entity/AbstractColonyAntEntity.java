/*
 * Defines the shared behaviour of every colony ant: movement on floors, walls and ceilings,
 * combat, player trading, per-ant learning and trail marking. Climbing is handed to ClimberHelper
 * and a per-ant ClimberComponent, which the tick, move, travel and jump overrides call around the
 * vanilla logic. Most colony features first resolve the hive through getHiveBrain, which lazily
 * binds the ant to the nearest settled colony and returns null on the client. The hive's IQ, siege
 * and aura state then drives damage multipliers, speed modifiers and effects. Timed work runs from
 * m_8024_ on multiples of the entity's tick count, and colony id, IQ and held item persist through
 * the save and load overrides.
 */
package com.elrerex.antmod.entity;

import com.nyfaria.awcapi.ClimberHelper;
import com.nyfaria.awcapi.entity.ClimberComponent;
import com.nyfaria.awcapi.entity.IAdvancedClimber;
import com.nyfaria.awcapi.entity.movement.ClimberPathNavigator;
import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.block.AphaenogasterTrailStainBlock;
import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.brain.ColonyRegistry;
import com.elrerex.antmod.entity.ai.ColonyCombatTargetGoal;
import com.elrerex.antmod.entity.ai.CuriosityGoal;
import com.elrerex.antmod.entity.ai.DefendColonyGoal;
import com.elrerex.antmod.entity.ai.RetaliateGoal;
import com.elrerex.antmod.entity.ai.WaterEscapeGoal;
import com.elrerex.antmod.registry.ModItems;
import com.elrerex.antmod.world.ColonyBiomes;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractColonyAntEntity extends PathfinderMob implements IAdvancedClimber {

    /**
     * Labels for the side the ant is standing on; surfaceMode() computes the current value from
     * the climber's ground side.
     */
    public enum SurfaceMode {FLOOR, WALL, CLING}

    private static final int CLIMB_STALL_LIMIT = 60;
    private static final double CLING_CLAMP = 0.22D;
    private static final double CLIMB_RATE = 0.32D;

    @Nullable
    private Vec3 climbTarget;
    private int climbStall;
    private static final int CLIMB_STRIDE_TICKS = 20;
    private int climbAge;
    private double lastStallX, lastStallY, lastStallZ;

    private SurfaceMode surfaceMode = SurfaceMode.FLOOR;
    private final ClimberComponent climberComponent = new ClimberComponent(this);

    /**
     * Tick count before which travelTo ignores new requests; set after a stuck or failed path.
     */
    private int pathRetryAfterTick;
/**
 * Last block position where runTrailPass ran, so standing still or turning inside one block stains
 * nothing new.
 */
@Nullable private BlockPos lastTrailPassBlock;

    /**
     * Volatile because getHiveBrain may bind it lazily while other code reads it; null until
     * bonded or bound to a nearby colony.
     */
    @Nullable
    private volatile UUID colonyId;
    /**
     * Game time at which digestMeal drops fertilizer; zero means nothing is pending.
     */
    private long frassDueTick;
/**
 * Game time until which attacks use the flat 3x swarm multiplier instead of the tactics factor.
 */
private long swarmBonusUntil;
    /**
     * Individual learning score, capped at ANT_IQ_MAX by grantIq and saved as AntIq.
     */
    private int antIq;

/**
 * Synced held-item slot; it starts as the empty stack in m_8097_, and only the server writes it
 * through setHeldItem.
 */
private static final EntityDataAccessor<ItemStack>
        DATA_HELD_ITEM = SynchedEntityData.m_135353_(
        AbstractColonyAntEntity.class,
        EntityDataSerializers.f_135033_);

    /**
     * Fixed ids let addIqModifier detect an existing bonus, so a reload or repeated grant never
     * stacks it twice.
     */
    private static final UUID IQ_DAMAGE_ID = UUID.fromString("11111111-2222-3333-4444-555555555551");
    private static final UUID IQ_HEALTH_ID = UUID.fromString("11111111-2222-3333-4444-555555555552");
    private static final UUID IQ_ARMOR_ID = UUID.fromString("11111111-2222-3333-4444-555555555553");
    /**
     * Fixed id for the siege speed modifier, used by refreshTacticsSpeed to find and remove the
     * exact modifier it added.
     */
    private static final UUID TACTICS_SPEED_ID = UUID.fromString("6f2a1c4e-8b3d-4a7f-9c21-5d0e7b9a3f10");

    protected AbstractColonyAntEntity(EntityType<? extends AbstractColonyAntEntity> type, Level level) {
        super(type, level);
        ClimberHelper.initClimber(this);
        PathNavigation nav = this.m_21573_();
        if (nav instanceof GroundPathNavigation ground) {
            ground.m_26477_(false);
            ground.m_7008_(true);
        }
        // Water costs 32 and its border 8 to path through, so routes hug dry land, while the
        // negative lava cost keeps the pathfinder out of lava entirely.
        this.m_21441_(BlockPathTypes.WATER, 32.0F);
        this.m_21441_(BlockPathTypes.WATER_BORDER, 8.0F);
        this.m_21441_(BlockPathTypes.LAVA, -1.0F);
        this.m_21553_(false);
    }

@Override
protected void m_8097_() {
    super.m_8097_();
    // The held item must be defined here, before any get or set, or reads of DATA_HELD_ITEM would
    // fail.
    this.f_19804_.m_135372_(DATA_HELD_ITEM, ItemStack.f_41583_);
}

public ItemStack heldItem() {
    return this.f_19804_.m_135370_(DATA_HELD_ITEM);
}

/**
 * Null and empty stacks both store the shared empty stack; anything else is stored at a count of
 * one, so an ant never holds a stack of several items.
 */
public void setHeldItem(@Nullable ItemStack stack) {
    // Client calls are ignored; the value reaches clients only through data sync from the server.
    if (!this.m_9236_().m_5776_()) {
        this.f_19804_.m_135381_(DATA_HELD_ITEM,
                stack == null || stack.m_41619_()
                        ? ItemStack.f_41583_
                        : stack.m_255036_(1));
    }
}

/** True while something is held. */
public boolean isCarryingTool() {
    return !heldItem().m_41619_();
}

    /**
     * Starts from the generic mob attributes and overrides two of them with 24.0 and 0.4.
     */
    public static AttributeSupplier.Builder createAntAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22277_, 24.0D)
                .m_22268_(Attributes.f_22282_, 0.4D);
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData spawnData, @Nullable CompoundTag dataTag) {
        SpawnGroupData group = super.m_6518_(level, difficulty, reason, spawnData, dataTag);
        // An egg used outside a colony biome surface removes the new ant again, while other spawn
        // reasons keep it.
        if (reason == MobSpawnType.SPAWN_EGG && !ColonyBiomes.isColonyBiomeAtSurface(level, this.m_20183_())) {
            this.m_146870_();
        }
        return group;
    }

    /** Natural spawns are limited to colony biomes. */
    public static boolean checkAntSpawnRules(EntityType<? extends Mob> type, LevelAccessor level,
                                             MobSpawnType reason, BlockPos pos, RandomSource random) {
        // The biome test runs first, so the vanilla mob placement check is skipped entirely
        // outside colony biomes.
        return ColonyBiomes.isColonyBiome(level, pos)
                && Mob.m_217057_(type, level, reason, pos, random);
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    protected int m_5639_(float fallDistance, float multiplier) {
        return 0;
    }

    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    protected void m_8099_() {
        // Lower numbers win: escaping water at 0 preempts defending, melee, curiosity and idle
        // looking. Retaliation and combat targeting go to the separate target selector.
        this.f_21345_.m_25352_(0, new WaterEscapeGoal(this));
        this.f_21345_.m_25352_(1, new DefendColonyGoal(this));
        this.f_21346_.m_25352_(1, new RetaliateGoal(this));
        this.f_21346_.m_25352_(2, new ColonyCombatTargetGoal(this));
        this.f_21345_.m_25352_(5, new MeleeAttackGoal(this, 1.0D, true));
        this.f_21345_.m_25352_(8, new CuriosityGoal(this));
        this.f_21345_.m_25352_(10, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(11, new RandomLookAroundGoal(this));
    }

    @Override
    public boolean m_6063_() {
        return false;
    }

    /** True when water lies just ahead in the direction of travel, at foot
     *  level or one block below or above. */
    private boolean wouldEnterWater(Vec3 movement) {
        // The travel input is local to the facing; the yaw turns it into the world direction.
        movement = movement.m_82524_(-this.m_146908_() * ((float) Math.PI / 180.0F));
        // Squared horizontal length; under 1e-6 there is no real direction and the division below
        // would blow up.
        double horz = movement.m_165925_();
        if (horz < 1.0e-6) {
            return false;
        }
        double dist = Math.sqrt(horz);
        // Probe distance is half the body width plus 0.15, never under 0.35: width 0.4 gives 0.35,
        // width 1.0 gives 0.65.
        double reach = Math.max(0.35D, this.m_20205_() * 0.5D + 0.15D);
        // The probe point is the unit direction scaled by reach, taken 0.1 above the feet. Its
        // block plus the ones below and above are checked, so a drop or a step into water is also
        // caught.
        BlockPos ahead = BlockPos.m_274561_(
                this.m_20185_() + movement.f_82479_ / dist * reach,
                this.m_20186_() + 0.1D,
                this.m_20189_() + movement.f_82481_ / dist * reach);
        return isWaterAt(ahead) || isWaterAt(ahead.m_7495_()) || isWaterAt(ahead.m_7494_());
    }

    private boolean isWaterAt(BlockPos pos) {
        return this.m_9236_().m_6425_(pos).m_205070_(FluidTags.f_13131_);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // This one damage type is refused outright before any vanilla damage handling runs.
        if (source.m_276093_(DamageTypes.f_268612_)) {
            return false;
        }
        return super.m_6469_(source, amount);
    }

    @Override
    public boolean m_5825_() {
        return true;
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        // Four damage types are added to whatever the parent class already ignores.
        return source.m_276093_(DamageTypes.f_268631_)
                || source.m_276093_(DamageTypes.f_268468_)
                || source.m_276093_(DamageTypes.f_268546_)
                || source.m_276093_(DamageTypes.f_268434_)
                || super.m_6673_(source);
    }

    /** Only beneficial effects take. */
    @Override
    public boolean m_7301_(MobEffectInstance effect) {
        // An effect whose type fails m_19486_ is refused before it is applied; purgeHarmfulEffects
        // applies the same test to effects already present.
        if (!effect.m_19544_().m_19486_()) {
            return false;
        }
        return super.m_7301_(effect);
    }

    private void purgeHarmfulEffects() {
        // Types are gathered first and removed afterwards because removing inside the loop would
        // modify the effect collection while it is iterated.
        List<MobEffect> doomed = new ArrayList<>();
        for (MobEffectInstance instance : this.m_21220_()) {
            if (!instance.m_19544_().m_19486_()) {
                doomed.add(instance.m_19544_());
            }
        }
        for (MobEffect effect : doomed) {
            this.m_21195_(effect);
        }
    }

    @Override
    public boolean m_7327_(Entity target) {
        // Non-living targets and client-side calls use the vanilla attack unchanged.
        if (!(target instanceof LivingEntity living) || this.m_9236_().m_5776_()) {
            return super.m_7327_(target);
        }
        AttributeInstance damageAttr = this.m_21051_(Attributes.f_22281_);
        double rolled = this.m_21133_(Attributes.f_22281_);
        // The total-war bonus uses the attribute's base value, not the rolled value with
        // modifiers, and falls back to the rolled value only when the attribute is missing.
        double base = damageAttr == null ? rolled : damageAttr.m_22115_();
        // Swarm time overrides tactics instead of stacking with it. With rolled 6, base 4, total
        // war and an active swarm, the damage is (6 + 4) * 3 = 30; without swarm, total war or
        // tactics it is just 6.
        float multiplier = this.swarmBonusUntil > this.m_9236_().m_46467_() ? 3.0F : tacticsFactor();
        boolean hit = living.m_6469_(this.m_269291_().m_269333_(this),
                (float) ((rolled + totalWarBonus(base)) * multiplier));
        // Particles, sound and kill credit apply only when the damage call reports a hit.
        if (hit) {
            biteEffect(living);
            creditKill(living);
        }
        return hit;
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        ColonyIntelligenceBrain hive = getHiveBrain();
        // Trading and riding need a resolved hive and run only on the server; otherwise the
        // vanilla interaction applies.
        if (hive != null && !this.m_9236_().m_5776_()) {
            int level = hive.reputation(player.m_20148_());
            // A stack passing m_41614_ costs one item, unless the player has the f_35937_ ability
            // flag, and always adds 2 standing; the message shows the total returned by the hive
            // against 200.
            if (stack.m_41614_()) {
                if (!player.m_150110_().f_35937_) {
                    stack.m_41774_(1);
                }
                level = hive.addReputation(player.m_20148_(), 2);
                player.m_5661_(Component.m_237113_("Hive standing: " + level + "/200"), true);
                return InteractionResult.m_19078_(false);
            }
            // Riding needs a soldier, a sneaking player and an empty hand. Below 100 standing the
            // click is consumed with a message, so nothing else reacts to it.
            if (this instanceof SoldierEntity && player.m_6047_() && stack.m_41619_()) {
                if (level < 100) {
                    player.m_5661_(Component.m_237113_("You need 100 hive standing to ride a soldier."), true);
                    return InteractionResult.CONSUME;
                }
                return player.m_20329_(this)
                        ? InteractionResult.m_19078_(false)
                        : InteractionResult.PASS;
            }
            // Holding either diamonds or netherite checks the whole inventory, not just the held
            // stack; with 9 diamonds the offer text is shown and nothing is taken.
            if (stack.m_150930_(Items.f_42415_) || stack.m_150930_(Items.f_42418_)) {
                int diamonds = player.m_150109_().m_18947_(Items.f_42415_);
                int netherite = player.m_150109_().m_18947_(Items.f_42418_);
                if (diamonds >= 10 && netherite >= 2) {
                    if (!player.m_150110_().f_35937_) {
                        consumeInventoryItem(player, Items.f_42415_, 10);
                        consumeInventoryItem(player, Items.f_42418_, 2);
                    }
                    ItemStack droppings =
                            new ItemStack(ModItems.ANT_FERTILIZER.get(), 5);
                    // Fertilizer that does not fit in the inventory is dropped at the ant, so the
                    // trade never loses it.
                    if (!player.m_150109_().m_36054_(droppings)) {
                        this.m_19983_(droppings);
                    }
                    player.m_5661_(Component.m_237113_(
                            "Trade complete: 10 diamonds and 2 netherite ingots for 5 ant fertilizer."), true);
                    return InteractionResult.m_19078_(false);
                }
                player.m_5661_(Component.m_237113_(
                        "Trade offer: 10 diamonds and 2 netherite ingots for 5 ant fertilizer."), true);
                return InteractionResult.CONSUME;
            }
            if (stack.m_150930_(Items.f_42616_)) {
                // Cost falls with standing: 250 costs 1 emerald, 150 costs 2, 40 costs 4. Only the
                // held stack is counted, so 3 held emeralds at cost 4 just shows the price.
                int fertilizerCost = level >= 200 ? 1 : (level >= 100 ? 2 : 4);
                if (stack.m_41613_() < fertilizerCost) {
                    player.m_5661_(Component.m_237113_(
                            "This hive trades ant fertilizer for " + fertilizerCost + " emeralds."), true);
                    return InteractionResult.CONSUME;
                }
                if (!player.m_150110_().f_35937_) {
                    stack.m_41774_(fertilizerCost);
                }
                ItemStack droppings =
                        new ItemStack(ModItems.ANT_FERTILIZER.get());
                if (!player.m_150109_().m_36054_(droppings)) {
                    this.m_19983_(droppings);
                }
                player.m_5661_(Component.m_237113_(
                        "Trade complete: " + fertilizerCost + " emeralds for ant fertilizer."), true);
                return InteractionResult.m_19078_(false);
            }
        }
        return super.m_6071_(player, hand);
    }

    private static void consumeInventoryItem(Player player,
                                             Item item, int amount) {
        // Walks slots in order, taking from each matching stack until the amount is used up. For
        // 10 over stacks of 6 and 7 it takes all 6, then 4 of the 7.
        for (int slot = 0; slot < player.m_150109_().m_6643_() && amount > 0; slot++) {
            ItemStack candidate = player.m_150109_().m_8020_(slot);
            if (candidate.m_150930_(item)) {
                int removed = Math.min(amount, candidate.m_41613_());
                candidate.m_41774_(removed);
                amount -= removed;
            }
        }
    }

    /** Adds the base damage again once hive IQ reaches 800,000. */
    private double totalWarBonus(double baseDamage) {
        ColonyIntelligenceBrain brain = getHiveBrain();
        // With no hive or IQ below IQ_TOTAL_WAR this adds nothing, so the attack damage stays at
        // the rolled value.
        return brain != null && brain.iq() >= ColonyConstants.IQ_TOTAL_WAR ? baseDamage : 0.0D;
    }

    /** Hive IQ 10,000 during a siege: ants strike 25% harder (and move 15%
     *  faster, see refreshTacticsSpeed). */
    private float tacticsFactor() {
        ColonyIntelligenceBrain brain = getHiveBrain();
        return brain != null && brain.iq() >= ColonyConstants.IQ_TACTICS && brain.siegeActive()
                ? ColonyConstants.TACTICS_DAMAGE_MULTIPLIER : 1.0F;
    }

    private void refreshTacticsSpeed() {
        AttributeInstance speed = this.m_21051_(Attributes.f_22279_);
        if (speed == null) return;
        ColonyIntelligenceBrain brain = getHiveBrain();
        // Recomputed each second; the fixed-id lookup makes adding and removing idempotent, so the
        // bonus never stacks and it goes away once the siege ends.
        boolean active = brain != null && brain.iq() >= ColonyConstants.IQ_TACTICS && brain.siegeActive();
        AttributeModifier existing = speed.m_22111_(TACTICS_SPEED_ID);
        if (active && existing == null) {
            speed.m_22118_(new AttributeModifier(TACTICS_SPEED_ID,
                    "Colony siege pace", ColonyConstants.TACTICS_SPEED_BONUS,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
        } else if (!active && existing != null) {
            speed.m_22130_(existing);
        }
    }

    /** Applies the hive's active aura effects to this ant. */
    private void refreshAscentAura() {
        ColonyIntelligenceBrain brain = getHiveBrain();
        if (brain == null || !brain.auraActive()) {
            return;
        }
        // A negative level from the hive skips that effect; zero or more is used as the amplifier.
        // All effects share one duration, so renewal depends on the pulse period in m_8024_.
        int duration = ColonyConstants.ASCENT_AURA_DURATION;
        int strength = brain.auraStrength();
        if (strength >= 0) this.m_7292_(new MobEffectInstance(MobEffects.f_19600_, duration, strength, false, true, true));
        int resistance = brain.auraResistance();
        if (resistance >= 0) this.m_7292_(new MobEffectInstance(MobEffects.f_19606_, duration, resistance, false, true, true));
        int healthBoost = brain.auraHealthBoost();
        if (healthBoost >= 0) this.m_7292_(new MobEffectInstance(MobEffects.f_19616_, duration, healthBoost, false, true, true));
        int regeneration = brain.auraRegeneration();
        if (regeneration >= 0) this.m_7292_(new MobEffectInstance(MobEffects.f_19605_, duration, regeneration, false, true, true));
        int speed = brain.auraSpeed();
        if (speed >= 0) this.m_7292_(new MobEffectInstance(MobEffects.f_19596_, duration, speed, false, true, true));
    }

    private void creditKill(LivingEntity victim) {
        // Called right after a successful hit, so a victim that is no longer alive counts as this
        // ant's kill.
        if (!victim.m_6084_()) {
            grantIq(ColonyConstants.ANT_IQ_PER_DEED);
        }
    }

    private void biteEffect(LivingEntity victim) {
        // Only the server level can broadcast particles and sound to nearby players.
        if (this.m_9236_() instanceof ServerLevel server) {
            server.m_8767_(ParticleTypes.f_123797_,
                    victim.m_20185_(), victim.m_20186_() + victim.m_20206_() * 0.5,
                    victim.m_20189_(), 4, 0.2, 0.2, 0.2, 0.02);
            server.m_5594_(null, this.m_20183_(),
                    SoundEvents.f_11912_,
                    SoundSource.HOSTILE, 0.35F, 1.4F);
        }
    }

    public void setSwarmBonusUntil(long gameTime) {
        this.swarmBonusUntil = gameTime;
    }

    public long swarmBonusUntil() {
        return this.swarmBonusUntil;
    }

    // --- colony bond ---------------------------------------------------

    public void bondToColony(UUID colonyId) {
        if (!this.m_9236_().m_5776_()) {
            this.colonyId = colonyId;
        }
    }

    @Nullable
    public UUID colonyId() {
        return this.colonyId;
    }

    /** Resolve this ant's brain, binding to the nearest settled colony
     *  if it has no colony yet. */
    @Nullable
    public ColonyIntelligenceBrain getHiveBrain() {
        // Client copies never resolve a hive, so every feature gated on it is server-only.
        if (this.m_9236_().m_5776_() || !(this.m_9236_() instanceof ServerLevel server)) {
            return null;
        }
        ColonyRegistry registry = ColonyRegistry.get(server);
        UUID id = this.colonyId;
        // Unbonded ants join the nearest settled colony within 96 blocks. The binding sticks, so
        // it is saved and later calls skip the search.
        if (id == null) {
            ColonyIntelligenceBrain nearest = registry.nearestSettled(
                    server.m_46472_(), this.m_20182_(), 96.0D);
            if (nearest != null) {
                this.colonyId = nearest.colonyId();
                id = this.colonyId;
            }
        }
        // A stored id whose colony the registry no longer knows gives null through registry.brain.
        return id == null ? null : registry.brain(id);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        this.climberComponent.writeToNbt(tag);
        UUID id = this.colonyId;
        // The Colony tag is written only when bonded, and load maps its absence back to null.
        if (id != null) {
            tag.m_128362_("Colony", id);
        }
        tag.m_128405_("AntIq", this.antIq);
        // HeldItem is saved only when non-empty; load leaves the default empty stack when the tag
        // is missing.
        if (isCarryingTool()) {
            tag.m_128365_("HeldItem", heldItem().m_41739_(new CompoundTag()));
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.climberComponent.readFromNbt(tag);
        this.colonyId = tag.m_128403_("Colony") ? tag.m_128342_("Colony") : null;
        this.antIq = tag.m_128451_("AntIq");
        if (tag.m_128441_("HeldItem")) {
            setHeldItem(ItemStack.m_41712_(tag.m_128469_("HeldItem")));
        }
        // The IQ bonus is reapplied on load; addIqModifier skips modifiers already present, so a
        // bonus restored with the attributes is not doubled.
        if (this.antIq >= ColonyConstants.ANT_IQ_MAX) {
            applyIqBonus();
        }
    }

    // --- individual learning -------------------------------------------

    public int antIq() {
        return this.antIq;
    }

    /** Each ant learns on its own; at 100 IQ it gains +50% melee damage,
     *  +50% max health and +50% armor. */
    public void grantIq(int amount) {
        // Ignores client calls, non-positive amounts and ants already at the cap, so the bonus and
        // full heal happen only once.
        if (this.m_9236_().m_5776_() || amount <= 0 || this.antIq >= ColonyConstants.ANT_IQ_MAX) {
            return;
        }
        // Clamped at the cap: with a cap of 100, 95 + 10 stores 100 and triggers the bonus.
        this.antIq = Math.min(ColonyConstants.ANT_IQ_MAX, this.antIq + amount);
        if (this.antIq >= ColonyConstants.ANT_IQ_MAX) {
            applyIqBonus();
        }
    }

    private void applyIqBonus() {
        addIqModifier(Attributes.f_22281_, IQ_DAMAGE_ID);
        addIqModifier(Attributes.f_22276_, IQ_HEALTH_ID);
        addIqModifier(Attributes.f_22284_, IQ_ARMOR_ID);
        // Health is set to the new maximum after the health modifier raises it, so reaching the
        // cap also heals fully.
        this.m_21153_(this.m_21233_());
    }

    private void addIqModifier(Attribute attribute, UUID id) {
        AttributeInstance instance = this.m_21051_(attribute);
        if (instance == null || instance.m_22111_(id) != null) {
            return;
        }
        // MULTIPLY_TOTAL scales the final attribute value by 1 plus ANT_IQ_STAT_BONUS.
        instance.m_22118_(new AttributeModifier(
                id, "ant_iq_bonus", ColonyConstants.ANT_IQ_STAT_BONUS,
                AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        // Frass is checked every tick, since its due time is an absolute game time.
        digestMeal();
        if (this.f_19797_ % 20 == 0) {
            purgeHarmfulEffects();
            refreshTacticsSpeed();
            // Nested in the 20-tick check, the aura fires only on ticks that are multiples of both
            // 20 and ASCENT_AURA_PULSE_TICKS.
            if (this.f_19797_ % ColonyConstants.ASCENT_AURA_PULSE_TICKS == 0) {
                refreshAscentAura();
            }
        }
        // These timers use the entity's own tick count, so ants spawned at different times learn
        // and scan on different ticks.
        if (this.f_19797_ % ColonyConstants.IQ_DAY_TICKS == 0) {
            grantIq(ColonyConstants.ANT_IQ_PER_DAY);
        }
        if (this.f_19797_ % 40 == 0) {
            signalEncounters();
        }
    }

    // --- frass cycle ---------------------------------------------------

    public void scheduleFrass(long gameTime) {
        this.frassDueTick = gameTime;
    }

    private void digestMeal() {
        // Zero is the idle marker; otherwise one fertilizer drops on the first tick at or past the
        // due time, and the marker is reset so it drops only once.
        if (this.frassDueTick == 0L || this.m_9236_().m_46467_() < this.frassDueTick) {
            return;
        }
        this.frassDueTick = 0L;
        this.m_19983_(new ItemStack(ModItems.ANT_FERTILIZER.get()));
    }

    protected double encounterScanRadius() {
        return ColonyConstants.ENCOUNTER_SCAN_RADIUS;
    }

    /** Reports every nearby living entity that is neither an ant nor a
     *  player to the hive brain. */
    private void signalEncounters() {
        if (!(this.m_9236_() instanceof ServerLevel server)) {
            return;
        }
        ColonyIntelligenceBrain brain = getHiveBrain();
        if (brain == null) {
            return;
        }
        // Searches the ant's bounding box grown by the scan radius, keeping living entities that
        // are neither ants nor players.
        List<LivingEntity> strangers = server.m_6443_(
                LivingEntity.class,
                this.m_20191_().m_82400_(encounterScanRadius()),
                entity -> entity.m_6084_()
                        && !(entity instanceof AbstractColonyAntEntity)
                        && !(entity instanceof Player));
        for (LivingEntity stranger : strangers) {
            brain.noteEncounter(server, stranger);
        }
    }

    public boolean canClimb() {
        return true;
    }

    /** Derive the surface mode from the side the climber is grounded on,
     *  so floors, walls, and ceilings are all first-class. */
    public SurfaceMode surfaceMode() {
        // A ground side of UP means the ant hangs from a ceiling; a horizontal side is a wall;
        // anything else counts as floor.
        Direction side = this.getGroundSide();
        if (side == Direction.UP) {
            return SurfaceMode.CLING;
        }
        return side.m_122434_().m_122479_() ? SurfaceMode.WALL : SurfaceMode.FLOOR;
    }

    public boolean isClinging() {
        return this.getGroundSide() == Direction.UP;
    }

    @Override
    protected PathNavigation m_6037_(Level level) {
        // Replaces the vanilla navigator so that paths can run over walls and ceilings.
        ClimberPathNavigator<AbstractColonyAntEntity> nav =
                new ClimberPathNavigator<>(this, level, false);
        nav.m_7008_(true);
        return nav;
    }

    /** Backoff-guarded pathing: a stuck or failed path is dropped and no new
     *  path is requested for the next 40 or more ticks. */
    public void travelTo(Vec3 target, double speed) {
        if (this.f_19797_ < this.pathRetryAfterTick) {
            return;
        }
        PathNavigation nav = this.m_21573_();
        // An unfinished path for which m_26577_ reports true is stopped and retried later instead
        // of being replaced at once.
        if (!nav.m_26571_() && nav.m_26577_()) {
            nav.m_26573_();
            // Backoff is 40 ticks plus the low four bits of the entity id, 40 to 55 in all; id 37
            // adds 5 for 45 ticks, which spreads the retries of many ants.
            this.pathRetryAfterTick = this.f_19797_ + 40 + (this.m_19879_() & 15);
            return;
        }
        // A path request that does not start also stops navigation and starts the same backoff.
        if (!nav.m_26519_(target.f_82479_, target.f_82480_, target.f_82481_, speed)) {
            nav.m_26573_();
            this.pathRetryAfterTick = this.f_19797_ + 40 + (this.m_19879_() & 15);
        }
    }

    public void releaseClimbControl() {
        this.climberComponent.setDetachOnJump(true);
    }

    @Override
    public void m_8119_() {
        // Climber state is updated before the vanilla tick so it runs on the current surface.
        ClimberHelper.tickClimber(this);
        super.m_8119_();
    }

    @Override
    public void m_8107_() {
        ClimberHelper.livingTickClimber(this);
        super.m_8107_();
    }

    @Override
    public void m_6478_(MoverType type, Vec3 movement) {
        // ClimberHelper is called both before and after the vanilla move, so it can adjust for the
        // surface and then react to the collision result.
        ClimberHelper.handleMove(this, type, movement, true);
        super.m_6478_(type, movement);
        ClimberHelper.handleMove(this, type, movement, false);
    }

    @Override
    public void m_7023_(Vec3 movement) {
        // Server-side only, for floor walkers that are not already in water, when the probe ahead
        // finds water.
        if (!this.m_9236_().m_5776_()
                && !this.m_20069_() && this.m_204036_(FluidTags.f_13131_) <= 0.0
                && this.surfaceMode() == SurfaceMode.FLOOR
                && wouldEnterWater(movement)) {
            // Floor-walkers stop at the bank instead of walking into water.
            this.m_20334_(0.0D, this.m_20184_().f_82480_, 0.0D);
            // Horizontal input and velocity are zeroed but vertical kept, so the ant still falls
            // or jumps normally.
            movement = new Vec3(0.0D, movement.f_82480_, 0.0D);
        }
        // ClimberHelper handles the travel while climbing; vanilla travel runs only when it
        // returns false, and postTravel always runs.
        if (!ClimberHelper.handleTravel(this, movement)) {
            super.m_7023_(movement);
        }
        ClimberHelper.postTravel(this, movement);
    }

    @Override
    protected void m_6135_() {
        if (!ClimberHelper.handleJump(this)) {
            super.m_6135_();
        }
    }

    @Override
    public BlockPos m_20097_() {
        // The block under the entity is adjusted for the climbing side, so walls and ceilings
        // count as the support.
        return ClimberHelper.getAdjustedOnPosition(this, super.m_20097_());
    }

    @Override
    public boolean canClimbOnBlock(BlockState state, BlockPos pos) {
        // Both the ant's own switch and the interface's default rule must allow the block.
        return this.canClimb() && IAdvancedClimber.super.canClimbOnBlock(state, pos);
    }

    @Override
    public ClimberComponent getClimberComponent() {
        return this.climberComponent;
    }

    @Override
    public float getMovementSpeed() {
        return (float) this.m_21133_(Attributes.f_22279_);
    }

    @Override
    public float getBlockSlipperiness(BlockPos pos) {
        // The block's friction is scaled by 0.91; for example, 0.6 gives 0.546.
        return this.m_9236_().m_8055_(pos).m_60734_().m_49958_() * 0.91F;
    }

    @Override
    public Mob asMob() {
        return this;
    }

    // --- IAdvancedClimber rotation setters ---
    @Override
    public void setLerpYRot(@Nullable Float yRot) {
        // Null means no update, so the current rotation is kept.
        if (yRot != null) this.m_146922_(yRot);
    }

    @Override
    public void setLerpXRot(@Nullable Float xRot) {
        if (xRot != null) this.m_146926_(xRot);
    }

    @Override
    public void setLerpYHeadRot(@Nullable Float yHeadRot) {
        if (yHeadRot != null) this.m_5616_(yHeadRot);
    }

    @Override
    public void setLerpHeadSteps(int lerpHeadSteps) {
        // head lerp steps are not tracked
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // While clinging in the swimming pose the body is lowered to 0.6 high but keeps its width.
        if (pose == Pose.SWIMMING && this.isClinging()) {
            return EntityDimensions.m_20395_(this.hardBodyWidth(), 0.6F);
        }
        return EntityDimensions.m_20395_(this.hardBodyWidth(), this.hardBodyHeight());
    }

    public abstract float hardBodyWidth();

    public abstract float hardBodyHeight();

    /** Whether this ant may be given foraging duty; subclasses may opt out. */
    public boolean canTakeForagingDuty() {
        return true;
    }

    public boolean isCombatCaste() {
        // Lists the ten subclasses treated as combat castes; any other ant type returns false.
        return this instanceof SoldierEntity
                || this instanceof AntTankEntity
                || this instanceof AntTurretEntity
                || this instanceof AntSpitterEntity
                || this instanceof AntCrusherEntity
                || this instanceof TrainerEntity
                || this instanceof WingedGuardEntity
                || this instanceof SuicideBomberEntity
                || this instanceof BomberEntity
                || this instanceof AntDestroyerEntity;
    }

    @Override
    public float m_6431_(Pose pose, EntityDimensions dimensions) {
        // Eye height is 85% of the current dimensions' height, so it follows the clinging size as
        // well.
        return dimensions.f_20378_ * 0.85F;
    }

protected void tryStainFace(BlockPos supportPos, Direction stainDir) {
    // Stains are placed only on the server.
    if (this.m_9236_().m_5776_() || !(this.m_9236_() instanceof ServerLevel server)) {
        return;
    }
    // Only stain loaded chunks.
    if (!server.m_46749_(supportPos)) {
        return;
    }
    BlockState support = server.m_8055_(supportPos);
    // Air, and blocks failing the m_60804_ test at that spot, receive no stain.
    if (support.m_60795_() || !support.m_60804_(server, supportPos)) {
        return;
    }
    AphaenogasterTrailStainBlock.stampFace(
            server, supportPos, stainDir);
}

/** Every 5 ticks, stains the six faces around a newly entered block. */
protected void runTrailPass() {
    if (this.m_9236_().m_5776_()) {
        return;
    }
    // Throttled to one attempt every 5 ticks, and only when the ant's block has changed since the
    // last pass.
    if (this.f_19797_ % 5 != 0) {
        return;
    }
    if (!this.canClimb()) {
        return;
    }
    BlockPos here = this.m_20183_();
    if (here.equals(lastTrailPassBlock)) {
        return;
    }
    lastTrailPassBlock = here;
    // Each neighbouring block is stained on the face that points back at the ant: the block below
    // gets UP, the one above gets DOWN, and each side block gets the opposite horizontal face.
    tryStainFace(here.m_7495_(), Direction.UP);
    tryStainFace(here.m_7494_(), Direction.DOWN);
    for (Direction horizontal : Direction.Plane.HORIZONTAL) {
        tryStainFace(here.m_121945_(horizontal), horizontal.m_122424_());
    }
}
}
