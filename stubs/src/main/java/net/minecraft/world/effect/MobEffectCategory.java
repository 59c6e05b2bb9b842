// Plain stand-in for net.minecraft.world.effect.MobEffectCategory (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL, HARMFUL, NEUTRAL
}
