/*
 * Registers the starter nest feature type on a deferred feature register and defines the resource
 * keys under which datapack JSON supplies its configured and placed forms. register must be handed
 * the mod event bus so that the feature type gets registered and those datapack entries can name
 * it.
 */
package com.elrerex.antmod.registry;

import com.elrerex.antmod.world.StarterNestFeature;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModWorldgen {
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(ForgeRegistries.FEATURES, "elrerex_ant_mod");

    public static final RegistryObject<StarterNestFeature> STARTER_NEST =
            FEATURES.register("starter_nest", StarterNestFeature::new);

    // Datapack keys for the configured and placed starter nest.
    public static final ResourceKey<ConfiguredFeature<?, ?>> STARTER_NEST_CONFIGURED_KEY = ResourceKey.m_135785_(
            Registries.f_256911_, new ResourceLocation("elrerex_ant_mod", "starter_nest"));
    /**
     * The placed key's path is starter_nests, unlike the configured key's starter_nest, so the two
     * JSON files carry different names.
     */
    public static final ResourceKey<PlacedFeature> STARTER_NEST_PLACED_KEY = ResourceKey.m_135785_(
            Registries.f_256988_, new ResourceLocation("elrerex_ant_mod", "starter_nests"));

    private ModWorldgen() {
    }

    /**
     * Attaches FEATURES to the bus; until this runs, STARTER_NEST.get() has no value.
     */
    public static void register(IEventBus modEventBus) {
        FEATURES.register(modEventBus);
    }
}
