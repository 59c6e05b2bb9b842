/*
 * Registers two worldgen datapack entries from code: a Starter Nest configured feature with no
 * settings, and a placed feature that reaches it by key. BUILDER pairs each registry with its
 * bootstrap method, and the constructor hands BUILDER to the datapack provider, which writes the
 * entries only for the elrerex_ant_mod namespace. The placed bootstrap fetches the configured
 * entry through a holder lookup, so both keys in ModWorldgen must name the same feature.
 */
package com.elrerex.antmod.datagen;

import com.elrerex.antmod.registry.ModWorldgen;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistrySetBuilder;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.PackOutput;
import net.minecraft.data.worldgen.BootstapContext;
import net.minecraft.data.worldgen.placement.PlacementUtils;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.placement.BiomeFilter;
import net.minecraft.world.level.levelgen.placement.CountPlacement;
import net.minecraft.world.level.levelgen.placement.InSquarePlacement;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraftforge.common.data.DatapackBuiltinEntriesProvider;

/**
 * Generates the Starter Nest configured feature and its placed feature for the
 * {@code elrerex_ant_mod} datapack.
 */
public final class StarterNestWorldgenProvider extends DatapackBuiltinEntriesProvider {

    /**
     * Each add pairs a registry with the method that fills it; the placed entry refers to the
     * configured one through a lookup rather than a direct object.
     */
    public static final RegistrySetBuilder BUILDER = new RegistrySetBuilder()
            .m_254916_(Registries.f_256911_, StarterNestWorldgenProvider::bootstrapConfigured)
            .m_254916_(Registries.f_256988_, StarterNestWorldgenProvider::bootstrapPlaced);

    public StarterNestWorldgenProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        // Only entries in the elrerex_ant_mod namespace are written out by this provider.
        super(output, registries, BUILDER, Set.of("elrerex_ant_mod"));
    }

    private static void bootstrapConfigured(BootstapContext<ConfiguredFeature<?, ?>> context) {
        // The feature takes no configuration, so the shared empty configuration instance is used;
        // STARTER_NEST must already be registered when get() runs here.
        context.m_255272_(ModWorldgen.STARTER_NEST_CONFIGURED_KEY,
                new ConfiguredFeature<>(ModWorldgen.STARTER_NEST.get(), NoneFeatureConfiguration.f_67816_));
    }

    private static void bootstrapPlaced(BootstapContext<PlacedFeature> context) {
        // This getter resolves configured features by key, and the getOrThrow call below fails if
        // STARTER_NEST_CONFIGURED_KEY was never registered.
        HolderGetter<ConfiguredFeature<?, ?>> configured = context.m_255420_(Registries.f_256911_);
        // Modifiers apply in list order: count 2 makes two attempts per chunk, each is spread at
        // random inside the chunk square, moved to a height by the shared placement, then dropped
        // unless the biome there lists this feature.
        context.m_255272_(ModWorldgen.STARTER_NEST_PLACED_KEY,
                new PlacedFeature(
                        configured.m_255043_(ModWorldgen.STARTER_NEST_CONFIGURED_KEY),
                        List.of(
                                CountPlacement.m_191628_(2),
                                InSquarePlacement.m_191715_(),
                                PlacementUtils.f_195354_,
                                BiomeFilter.m_191561_())));
    }

    /**
     * Name shown for this provider while data generation runs.
     */
    @Override
    public String m_6055_() {
        return "Spine-Waisted Ant worldgen (configured + placed Starter Nest features)";
    }
}
