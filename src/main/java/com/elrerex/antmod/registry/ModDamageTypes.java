/*
 * Names the chemical_burn damage type and builds damage sources for it from the level's own
 * registries.
 */
package com.elrerex.antmod.registry;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class ModDamageTypes {
    private ModDamageTypes() {}

    public static final ResourceKey<DamageType> CHEMICAL_BURN = ResourceKey.m_135785_(
            Registries.f_268580_, new ResourceLocation("elrerex_ant_mod", "chemical_burn"));

    /**
     * Looks CHEMICAL_BURN up with m_246971_ in the registry that m_175515_ returns for
     * Registries.f_268580_, on each call. The attacker, which may be null, is passed to the
     * DamageSource as given.
     */
    public static DamageSource chemicalBurn(Level level, @Nullable Entity attacker) {
        Registry<DamageType> registry = level.m_9598_().m_175515_(Registries.f_268580_);
        return new DamageSource(registry.m_246971_(CHEMICAL_BURN), attacker);
    }
}
