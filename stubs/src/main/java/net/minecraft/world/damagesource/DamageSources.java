// Plain stand-in for net.minecraft.world.damagesource.DamageSources (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import org.jetbrains.annotations.Nullable;

/** Damage sources built on the damage types of the level's registry. */
public class DamageSources {
    private final Registry<DamageType> types;

    public DamageSources(RegistryAccess access) {
        this.types = access.m_175515_(Registries.f_268580_);
    }

    /**
     * A new DamageSource is built on every call, the ones without an entity too, while Minecraft
     * hands out one shared instance for each of those.
     */
    private DamageSource source(ResourceKey<DamageType> key, @Nullable Entity entity) {
        return new DamageSource(types.m_246971_(key), entity);
    }

    public DamageSource m_269333_(LivingEntity attacker) {
        return source(DamageTypes.MOB_ATTACK, attacker);
    }

    public DamageSource playerAttack(Player attacker) {
        return source(DamageTypes.PLAYER_ATTACK, attacker);
    }

    public DamageSource generic() {
        return source(DamageTypes.GENERIC, null);
    }

    public DamageSource genericKill() {
        return source(DamageTypes.GENERIC_KILL, null);
    }

    public DamageSource explosion(@Nullable Entity source) {
        return source(DamageTypes.EXPLOSION, source);
    }

    public DamageSource fall() {
        return source(DamageTypes.FALL, null);
    }

    public DamageSource lava() {
        return source(DamageTypes.f_268546_, null);
    }
}
