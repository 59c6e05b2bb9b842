// Plain stand-in for net.minecraft.world.entity.LivingEntity (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import org.jetbrains.annotations.Nullable;

/** Health, attributes, effects, damage and death, and the walking physics (travel). */
public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final ItemStack[] hands = {ItemStack.f_41583_, ItemStack.f_41583_};
    private float health;
    private float yHeadRot;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTime;
    private double inputX, inputZ;
    private boolean jumping;
    private boolean dead;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.get(type);
        if (supplier == null) supplier = createLivingAttributes().m_22265_();
        supplier.bases().forEach((attribute, base) -> attributes.put(attribute,
                new AttributeInstance(attribute, base, attribute == Attributes.f_22276_ ? this::clampHealth : null)));
        health = m_21233_();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        // Minecraft's list also has armor toughness, which this stub leaves out.
        return new AttributeSupplier.Builder().add(Attributes.f_22276_).add(Attributes.f_22278_)
                .add(Attributes.f_22279_).add(Attributes.f_22284_);
    }

    // ---- health and attributes ----

    public float m_21223_() {
        return health;
    }

    public float m_21233_() {
        return (float) m_21133_(Attributes.f_22276_);
    }

    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(health, m_21233_()));
    }

    private void clampHealth() {
        if (health > m_21233_()) health = m_21233_();
    }

    public void m_5634_(float amount) {
        LivingHealEvent event = new LivingHealEvent(this, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        if (event.getAmount() > 0.0F && health > 0.0F) m_21153_(health + event.getAmount());
    }

    @Nullable
    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.get(attribute);
    }

    /** The attribute's value, or its default when the entity does not have it. */
    public double m_21133_(Attribute attribute) {
        AttributeInstance instance = attributes.get(attribute);
        return instance != null ? instance.m_22135_() : attribute.defaultValue();
    }

    @Override
    public boolean m_6084_() {
        return super.m_6084_() && health > 0.0F;
    }

    public boolean m_6162_() {
        return false;
    }

    // ---- effects ----

    public Collection<MobEffectInstance> m_21220_() {
        return effects.values();
    }

    public boolean m_21023_(MobEffect effect) {
        return effects.containsKey(effect);
    }

    @Nullable
    public MobEffectInstance m_21124_(MobEffect effect) {
        return effects.get(effect);
    }

    public boolean m_7301_(MobEffectInstance effect) {
        // Always true in this stub, whereas Minecraft refuses regeneration and poison on undead
        // mobs.
        return true;
    }

    /** Adds (a copy of) the effect if m_7301_ allows; an existing one is merged (see MobEffectInstance.update). */
    public boolean m_7292_(MobEffectInstance effect) {
        if (!m_7301_(effect)) return false;
        MobEffect kind = effect.m_19544_();
        MobEffectInstance old = effects.get(kind);
        if (old == null) {
            effects.put(kind, effect.copy());
            kind.addAttributeModifiers(this, effect.m_19564_());
            return true;
        }
        int amplifier = old.m_19564_();
        if (!old.update(effect)) return false;
        if (old.m_19564_() != amplifier) kind.addAttributeModifiers(this, old.m_19564_());
        return true;
    }

    public boolean m_21195_(MobEffect effect) {
        if (effects.remove(effect) == null) return false;
        effect.removeAttributeModifiers(this);
        return true;
    }

    private void tickEffects() {
        if (effects.isEmpty()) return;
        for (MobEffectInstance instance : new ArrayList<>(effects.values())) {
            if (m_213877_()) return;
            if (!instance.tick(this) && effects.get(instance.m_19544_()) == instance) m_21195_(instance.m_19544_());
        }
    }

    // ---- damage ----

    @Nullable
    public LivingEntity m_21188_() {
        return lastHurtByMob;
    }

    /** Posts LivingAttackEvent and LivingHurtEvent (either cancels), applies armor and resistance, lowers health. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Unlike Minecraft, this stub has no invulnerability ticks after a hit, no shield blocking
        // and no absorption.
        if (m_9236_().m_5776_() || m_213877_() || dead || m_6673_(source)) return false;
        if (m_5825_() && source.isFire()) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return false;
        amount = hurt.getAmount();
        // Armor here is a flat cut of armor/25, capped at 20 points, so 10 armor always removes
        // 40%; Minecraft weakens armor against larger hits and also uses armor toughness.
        if (source.appliesArmor()) amount *= 1.0F - (float) Math.min(20.0D, m_21133_(Attributes.f_22284_)) / 25.0F;
        MobEffectInstance resistance = effects.get(MobEffects.f_19606_);
        if (resistance != null && !source.m_276093_(DamageTypes.GENERIC_KILL)) {
            amount *= Math.max(0.0F, 1.0F - 0.2F * (resistance.m_19564_() + 1));
        }
        if (amount <= 0.0F) return false;
        if (source.m_7639_() instanceof LivingEntity attacker && attacker != this) {
            lastHurtByMob = attacker;
            lastHurtByMobTime = f_19797_;
        }
        Entity direct = source.directEntity();
        if (direct != null) knockback(0.4D, m_20185_() - direct.m_20185_(), m_20189_() - direct.m_20189_());
        m_21153_(health - amount);
        if (health <= 0.0F) die(source);
        return true;
    }

    /** Pushes the entity along (dirX, dirZ), weakened by its knockback resistance. */
    public void knockback(double strength, double dirX, double dirZ) {
        strength *= 1.0D - m_21133_(Attributes.f_22278_);
        double length = Math.sqrt(dirX * dirX + dirZ * dirZ);
        if (strength <= 0.0D || length < 1.0E-4D) return;
        // This adds to the current motion; Minecraft instead halves the old motion, subtracts the
        // knockback vector and, on the ground, sets the vertical speed from it, capped at 0.4.
        m_5997_(dirX / length * strength, m_20096_() ? strength * 0.5D : 0.0D, dirZ / length * strength);
    }

    /** Posts LivingDeathEvent; unless cancelled the entity is removed as KILLED. */
    protected void die(DamageSource source) {
        if (dead || MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        dead = true;
        // Minecraft keeps a dying entity for a death animation and drops loot and experience; this
        // stub removes it at once and drops nothing.
        m_142687_(RemovalReason.KILLED);
    }

    @Override
    public void kill() {
        m_6469_(m_269291_().genericKill(), Float.MAX_VALUE);
    }

    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        int damage = m_5639_(fallDistance, multiplier);
        return damage > 0 && m_6469_(source, damage);
    }

    protected int m_5639_(float fallDistance, float multiplier) {
        // Jump Boost is ignored here; Minecraft subtracts its level from the fall distance first.
        return (int) Math.ceil((fallDistance - 3.0F) * multiplier);
    }

    public boolean m_7327_(Entity target) {
        return false;
    }

    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) return false;
        Vec3 from = m_146892_(), to = other.m_146892_();
        return from.m_82557_(to) <= 128.0D * 128.0D && clearRay(from, to);
    }

    // ---- hands, head ----

    public ItemStack m_21120_(InteractionHand hand) {
        return hands[hand.ordinal()];
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        hands[hand.ordinal()] = stack;
    }

    public void m_6674_(InteractionHand hand) {
    }

    public void m_21011_(InteractionHand hand, boolean updateSelf) {
    }

    public void m_5616_(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    @Override
    protected float viewYRot() {
        return yHeadRot;
    }

    // ---- ticking and movement ----

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_213877_()) m_8107_();
    }

    @Override
    protected void baseTick() {
        super.baseTick();
        if (!m_9236_().m_5776_()) tickEffects();
        if (lastHurtByMob != null && (!lastHurtByMob.m_6084_() || f_19797_ - lastHurtByMobTime > 100)) lastHurtByMob = null;
    }

    /** Server AI (Mob), jumping, then travel with the steering input (passengers do not travel). */
    public void m_8107_() {
        if (!m_9236_().m_5776_()) serverAiStep();
        if (m_213877_()) return;
        if (jumping) {
            if (m_20069_() && !m_20096_()) m_5997_(0.0D, 0.04D, 0.0D);
            else if (m_20096_()) m_6135_();
        }
        if (!m_20159_()) m_7023_(new Vec3(inputX, 0.0D, inputZ));
    }

    protected void serverAiStep() {
    }

    public void setTravelInput(double x, double z) {
        inputX = x;
        inputZ = z;
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    protected void m_6135_() {
        Vec3 motion = m_20184_();
        // The jump speed is a fixed 0.42 here; Minecraft scales jump power by the block's jump
        // factor and adds Jump Boost.
        m_20334_(motion.f_82479_, 0.42D, motion.f_82481_);
    }

    /** Input is a horizontal velocity local to the facing (x strafe, z forward); turned by yRot, it replaces the current one; then move, gravity and friction. */
    public void m_7023_(Vec3 input) {
        input = input.m_82524_(-m_146908_() * ((float) Math.PI / 180.0F));
        boolean water = m_20069_();
        Vec3 motion = m_20184_();
        if (input.f_82479_ != 0.0D || input.f_82481_ != 0.0D) {
            double k = water ? 0.5D : 1.0D;
            // The input replaces the horizontal velocity; Minecraft adds it as acceleration scaled
            // by movement speed and block friction.
            motion = new Vec3(input.f_82479_ * k, motion.f_82480_, input.f_82481_ * k);
            m_20256_(motion);
        }
        m_6478_(MoverType.SELF, motion);
        motion = m_20184_();
        double dy = motion.f_82480_;
        if (water) {
            dy = isNoGravity() ? dy * 0.8D : dy * 0.8D - 0.02D;
            if (f_19862_) dy = 0.3D;
        } else {
            dy = isNoGravity() ? dy * 0.98D : (dy - 0.08D) * 0.98D;
        }
        // Ground friction is a fixed 0.546 here, whereas Minecraft uses the block's slipperiness
        // times 0.91, so ice and slime behave like stone.
        double friction = water ? 0.8D : m_20096_() ? 0.546D : 0.91D;
        m_20334_(motion.f_82479_ * friction, dy, motion.f_82481_ * friction);
    }

    // ---- save data ----

    @Override
    public void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", health);
        ListTag list = new ListTag();
        for (AttributeInstance instance : attributes.values()) list.add(instance.save());
        tag.m_128365_("Attributes", list);
        if (!effects.isEmpty()) {
            ListTag active = new ListTag();
            for (MobEffectInstance instance : effects.values()) active.add(instance.save());
            tag.m_128365_("ActiveEffects", active);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        ListTag list = tag.m_128437_("Attributes", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            Attribute attribute = Attributes.byName(entry.m_128461_("Name"));
            AttributeInstance instance = attribute == null ? null : attributes.get(attribute);
            if (instance != null) instance.load(entry);
        }
        ListTag active = tag.m_128437_("ActiveEffects", 10);
        for (int i = 0; i < active.size(); i++) {
            MobEffectInstance instance = MobEffectInstance.load(active.m_128728_(i));
            if (instance != null) {
                effects.put(instance.m_19544_(), instance);
                instance.m_19544_().addAttributeModifiers(this, instance.m_19564_());
            }
        }
        if (tag.m_128441_("Health")) m_21153_(tag.m_128457_("Health"));
    }

    @Override
    public String describe() {
        return super.describe() + String.format(Locale.ROOT, " health=%.1f/%.1f", health, m_21233_());
    }
}
