// Plain stand-in for net.minecraft.world.effect.MobEffects (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.jetbrains.annotations.Nullable;

/** The vanilla effects the mod names, registered under their real ids. Resistance is applied in LivingEntity.hurt. */
public class MobEffects {
    public static final MobEffect f_19596_ = register("speed",
            new MobEffect(MobEffectCategory.BENEFICIAL, 0x33EBFF).addChange(Attributes.f_22279_, 0.2D, Operation.MULTIPLY_TOTAL));
    public static final MobEffect f_19597_ = register("slowness",
            new MobEffect(MobEffectCategory.HARMFUL, 0x8BAFE0).addChange(Attributes.f_22279_, -0.15D, Operation.MULTIPLY_TOTAL));
    /**
     * Haste carries no attribute change here, unlike the real effect, which adds an attack speed
     * modifier.
     */
    public static final MobEffect f_19598_ = register("haste", new MobEffect(MobEffectCategory.BENEFICIAL, 0xD9C043));
    public static final MobEffect f_19600_ = register("strength",
            new MobEffect(MobEffectCategory.BENEFICIAL, 0xFFC700).addChange(Attributes.f_22281_, 3.0D, Operation.ADDITION));
    public static final MobEffect f_19605_ = register("regeneration", new MobEffect(MobEffectCategory.BENEFICIAL, 0xCD5CAB) {
        @Override
        public void m_6742_(LivingEntity entity, int amplifier) {
            if (entity.m_21223_() < entity.m_21233_()) entity.m_5634_(1.0F);
        }

        @Override
        public boolean m_6584_(int remainingDuration, int amplifier) {
            int interval = 50 >> amplifier;
            return interval <= 0 || remainingDuration % interval == 0;
        }
    });
    public static final MobEffect f_19606_ = register("resistance", new MobEffect(MobEffectCategory.BENEFICIAL, 0x9146F0));
    public static final MobEffect f_19616_ = register("health_boost",
            new MobEffect(MobEffectCategory.BENEFICIAL, 0xF87D23).addChange(Attributes.f_22276_, 4.0D, Operation.ADDITION));

    private static MobEffect register(String path, MobEffect effect) {
        BuiltInRegistries.MOB_EFFECT.register(new ResourceLocation("minecraft", path), effect);
        return effect;
    }

    /** Any registered effect (vanilla or mod) by id; the vanilla ones are registered first. */
    @Nullable
    public static MobEffect byId(String id) {
        ResourceLocation location = ResourceLocation.tryParse(id);
        return location == null ? null : BuiltInRegistries.MOB_EFFECT.get(location);
    }
}
