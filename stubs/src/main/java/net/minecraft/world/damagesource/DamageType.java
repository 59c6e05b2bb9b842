// Plain stand-in for net.minecraft.world.damagesource.DamageType (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.damagesource;

/** A damage type from data (damage_type/*.json) or made in code for the vanilla keys. */
public record DamageType(String msgId, float exhaustion) {
}
