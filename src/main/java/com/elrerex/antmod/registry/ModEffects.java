/*
 * Registers two harmful status effects, chemical burn and stun, and provides injectBurn to stack a
 * burn on a victim. Chemical burn deals ModDamageTypes chemical-burn damage on a period that
 * shortens as the amplifier rises. Stun acts on every check: it strips motion and, for Mob
 * instances, calls m_21573_().m_26573_() and m_6710_(null). The effect id chemical_burn matches
 * the damage type id, but the two live in different registries.
 */
package com.elrerex.antmod.registry;

import com.elrerex.antmod.ColonyConstants;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Status effects used by ant weapons. */
public final class ModEffects {
    private ModEffects() {}

    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "elrerex_ant_mod");

    public static final RegistryObject<MobEffect> CHEMICAL_BURN =
            EFFECTS.register("chemical_burn", ChemicalBurnEffect::new);
    public static final RegistryObject<MobEffect> STUN = EFFECTS.register("stun", StunEffect::new);

    /** Adds {@link #CHEMICAL_BURN}; an existing burn is raised by one level (up to 4) and the longer duration is kept. */
    public static void injectBurn(LivingEntity victim, int amplifier, int durationTicks) {
        MobEffectInstance existing = victim.m_21124_(CHEMICAL_BURN.get());
        // For example, an existing level 2 with a new amplifier 1 gives max(1, 3) = 3, and an
        // existing 3 with a new 6 gives min(4, 6) = 4. With no existing burn the given amplifier
        // is used unchanged, so the cap of 4 applies only when stacking.
        int finalAmplifier = existing == null ? amplifier : Math.min(4, Math.max(amplifier, existing.m_19564_() + 1));
        // A shorter new duration never cuts an active burn: 60 new ticks over 100 remaining keeps
        // 100.
        int finalDuration = Math.max(durationTicks, existing == null ? 0 : existing.m_19557_());
        victim.m_7292_(new MobEffectInstance(CHEMICAL_BURN.get(), finalDuration, finalAmplifier));
    }

    public static final class ChemicalBurnEffect extends MobEffect {
        public static final int TINT = 0x7A6A1E;

        public ChemicalBurnEffect() { super(MobEffectCategory.HARMFUL, TINT); }

        @Override
        public void m_6742_(LivingEntity entity, int amplifier) {
            if (!entity.m_9236_().m_5776_()) {
                // Damage is dealt only when m_5776_() is false. The burning entity's m_21188_() is
                // passed as the attacker.
                entity.m_6469_(ModDamageTypes.chemicalBurn(entity.m_9236_(), entity.m_21188_()),
                        ColonyConstants.CHEMICAL_BURN_DAMAGE);
            }
        }

        @Override
        public boolean m_6584_(int duration, int amplifier) {
            // Higher amplifiers shorten the period. An interval constant of 40 gives a period of
            // 40 at amplifier 0 and 40/3 = 13 at amplifier 2. Math.max keeps the modulo divisor at
            // least 1 once the integer quotient drops to 0.
            int interval = Math.max(1, ColonyConstants.CHEMICAL_BURN_TICK_INTERVAL / (amplifier + 1));
            return duration % interval == 0;
        }

        @Override
        public boolean m_8093_() {
            return false;
        }
    }

    public static final class StunEffect extends MobEffect {
        public static final int TINT = 0x8A8F98;

        public StunEffect() { super(MobEffectCategory.HARMFUL, TINT); }

        @Override
        public void m_6742_(LivingEntity entity, int amplifier) {
            if (entity.m_9236_().m_5776_()) return;
            // Passes 0 for the first and third components, and the second component of m_20184_()
            // capped at 0. A negative second component survives, while a positive one becomes 0.
            entity.m_20334_(0.0, Math.min(entity.m_20184_().f_82480_, 0.0), 0.0);
            if (entity instanceof Mob mob) {
                mob.m_21573_().m_26573_();
                mob.m_6710_(null);
            }
        }

        @Override
        public boolean m_6584_(int duration, int amplifier) {
            // Returning true makes m_6742_ run on every check, so the stun is reapplied each time
            // rather than periodically.
            return true;
        }

        @Override
        public boolean m_8093_() {
            return false;
        }
    }
}
