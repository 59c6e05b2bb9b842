/*
 * Bootstraps the mod under Forge. The constructor runs once at mod load: it attaches the deferred
 * registers and lifecycle listeners to the mod event bus, and hooks server events and command
 * registration onto the global Forge bus. Forge then fires each listener at its own stage.
 * Attribute creation gives the ant types their attributes, spawn placement sets ground spawn
 * rules, and tab building fills vanilla creative tabs. Common setup installs the chunk-ticket
 * callback and a composter entry, and data gathering adds the starter-nest worldgen provider. The
 * listeners read registry objects through get(), so they depend on the registers being attached
 * first.
 */
package com.elrerex.antmod;

import com.elrerex.antmod.chunk.QueenChunkAnchor;
import com.elrerex.antmod.command.ElreRexCommands;
import com.elrerex.antmod.datagen.StarterNestWorldgenProvider;
import com.elrerex.antmod.entity.AbstractBroodEntity;
import com.elrerex.antmod.entity.AbstractColonyAntEntity;
import com.elrerex.antmod.entity.AntCrusherEntity;
import com.elrerex.antmod.entity.AntDestroyerEntity;
import com.elrerex.antmod.entity.AntHealerEntity;
import com.elrerex.antmod.entity.AntLarvaEntity;
import com.elrerex.antmod.entity.AntSpitterEntity;
import com.elrerex.antmod.entity.AntTankEntity;
import com.elrerex.antmod.entity.AntTurretEntity;
import com.elrerex.antmod.entity.AntWardenEntity;
import com.elrerex.antmod.entity.BomberEntity;
import com.elrerex.antmod.entity.BrewerEntity;
import com.elrerex.antmod.entity.FrassPlastererEntity;
import com.elrerex.antmod.entity.GardenerEntity;
import com.elrerex.antmod.entity.NurseEntity;
import com.elrerex.antmod.entity.QueenEntity;
import com.elrerex.antmod.entity.ScoutEntity;
import com.elrerex.antmod.entity.SoldierEntity;
import com.elrerex.antmod.entity.SpongeBearerEntity;
import com.elrerex.antmod.entity.SuicideBomberEntity;
import com.elrerex.antmod.entity.TrainerEntity;
import com.elrerex.antmod.entity.WingedGuardEntity;
import com.elrerex.antmod.entity.WorkerEntity;
import com.elrerex.antmod.event.ColonyServerEvents;
import com.elrerex.antmod.registry.ModBlocks;
import com.elrerex.antmod.registry.ModCreativeTabs;
import com.elrerex.antmod.registry.ModEffects;
import com.elrerex.antmod.registry.ModEntities;
import com.elrerex.antmod.registry.ModItems;
import com.elrerex.antmod.registry.ModWorldgen;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.block.ComposterBlock;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.data.event.GatherDataEvent;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The annotation's id must equal MODID and the id in the mod metadata, or Forge will not build
 * this class as the mod entry point.
 */
@Mod(ElreRexAntMod.MODID)
public class ElreRexAntMod {

    /**
     * Namespace shared by the annotation, the entity register below and the forced-chunk callback,
     * so changing it moves every registry id and orphans saved chunk tickets.
     */
    public static final String MODID = "elrerex_ant_mod";

    /**
     * Entity-type register owned by this class. Entries added to it before it is attached to the
     * bus in the constructor are created when Forge fires its registry event.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MODID);

    public ElreRexAntMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Runs before any register is attached, so whatever it sets up is in place before ENTITIES
        // and the other registers are handed to the mod bus.
        ModEntities.init();

        // Each register must be attached to the mod bus, not the Forge bus, because registry
        // events fire only on the mod bus. An unattached register never creates its entries, and
        // every later get() on them fails.
        ENTITIES.register(modBus);
        ModBlocks.BLOCKS.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModEffects.EFFECTS.register(modBus);
        ModWorldgen.register(modBus);
        ModCreativeTabs.TABS.register(modBus);

        // Method references bind the listener to this instance, and Forge infers each event type
        // from the parameter of the referenced method.
        modBus.addListener(this::onEntityAttributes);
        modBus.addListener(this::onSpawnPlacements);
        modBus.addListener(this::onCreativeTabContents);
        modBus.addListener(this::onCommonSetup);
        modBus.addListener(this::onGatherData);

        // Registering a Class subscribes only its static annotated handlers. These run on the
        // game-wide bus, separate from the mod lifecycle bus above.
        MinecraftForge.EVENT_BUS.register(ColonyServerEvents.class);
        // The command event fires on the Forge bus each time commands are rebuilt, so registration
        // repeats on every server start or reload.
        MinecraftForge.EVENT_BUS.addListener(ElreRexCommands::register);
    }

    /**
     * Every living entity type needs an attribute map before it can spawn, and all 21 types here
     * get one. Each createAttributes() returns a builder, and the chained call finishes it into
     * the map handed to event.put.
     */
    private void onEntityAttributes(EntityAttributeCreationEvent event) {
        event.put(ModEntities.QUEEN.get(), QueenEntity.createAttributes().m_22265_());
        event.put(ModEntities.WORKER.get(), WorkerEntity.createAttributes().m_22265_());
        event.put(ModEntities.SCOUT.get(), ScoutEntity.createAttributes().m_22265_());
        event.put(ModEntities.SOLDIER.get(), SoldierEntity.createAttributes().m_22265_());
        event.put(ModEntities.SPONGE_BEARER.get(), SpongeBearerEntity.createAttributes().m_22265_());
        event.put(ModEntities.FRASS_PLASTERER.get(), FrassPlastererEntity.createAttributes().m_22265_());
        event.put(ModEntities.NURSE.get(), NurseEntity.createAttributes().m_22265_());
        event.put(ModEntities.ANT_LARVA.get(), AntLarvaEntity.createAttributes().m_22265_());
        event.put(ModEntities.GARDENER.get(), GardenerEntity.createAttributes().m_22265_());
        event.put(ModEntities.BREWER.get(), BrewerEntity.createAttributes().m_22265_());
        event.put(ModEntities.ANT_TANK.get(), AntTankEntity.createAttributes().m_22265_());
        event.put(ModEntities.ANT_TURRET.get(), AntTurretEntity.createAttributes().m_22265_());
        event.put(ModEntities.ANT_SPITTER.get(), AntSpitterEntity.createAttributes().m_22265_());
        event.put(ModEntities.ANT_CRUSHER.get(), AntCrusherEntity.createAttributes().m_22265_());
        event.put(ModEntities.ANT_HEALER.get(), AntHealerEntity.createAttributes().m_22265_());
        event.put(ModEntities.ANT_WARDEN.get(), AntWardenEntity.createAttributes().m_22265_());
        event.put(ModEntities.TRAINER.get(), TrainerEntity.createAttributes().m_22265_());
        event.put(ModEntities.WINGED_GUARD.get(), WingedGuardEntity.createAttributes().m_22265_());
        event.put(ModEntities.SUICIDE_BOMBER.get(), SuicideBomberEntity.createAttributes().m_22265_());
        event.put(ModEntities.BOMBER.get(), BomberEntity.createAttributes().m_22265_());
        event.put(ModEntities.ANT_DESTROYER.get(), AntDestroyerEntity.createAttributes().m_22265_());
    }

    /**
     * Adds natural-spawn rules for 12 types. Types not listed here, such as the queen, gardener,
     * brewer, tank, turret, spitter, crusher, healer and warden, get no placement from this
     * method.
     */
    private void onSpawnPlacements(SpawnPlacementRegisterEvent event) {
        // The heightmap ignores leaves, so the surface used is the ground or other solid blocks
        // under a canopy, not the treetops. REPLACE discards any placement already set for the
        // type instead of combining with it.
        event.register(ModEntities.WORKER.get(), SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                AbstractColonyAntEntity::checkAntSpawnRules,
                SpawnPlacementRegisterEvent.Operation.REPLACE);
        event.register(ModEntities.SCOUT.get(), SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                AbstractColonyAntEntity::checkAntSpawnRules,
                SpawnPlacementRegisterEvent.Operation.REPLACE);
        event.register(ModEntities.SOLDIER.get(), SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                AbstractColonyAntEntity::checkAntSpawnRules,
                SpawnPlacementRegisterEvent.Operation.REPLACE);
        event.register(ModEntities.SPONGE_BEARER.get(), SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                AbstractColonyAntEntity::checkAntSpawnRules,
                SpawnPlacementRegisterEvent.Operation.REPLACE);
        event.register(ModEntities.FRASS_PLASTERER.get(), SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                AbstractColonyAntEntity::checkAntSpawnRules,
                SpawnPlacementRegisterEvent.Operation.REPLACE);
        event.register(ModEntities.NURSE.get(), SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                AbstractColonyAntEntity::checkAntSpawnRules,
                SpawnPlacementRegisterEvent.Operation.REPLACE);
        // Larvae alone use the brood spawn predicate instead of the shared ant one, while keeping
        // the same ground placement and heightmap.
        event.register(ModEntities.ANT_LARVA.get(), SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                AbstractBroodEntity::checkBroodSpawnRules,
                SpawnPlacementRegisterEvent.Operation.REPLACE);
        event.register(ModEntities.TRAINER.get(), SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                AbstractColonyAntEntity::checkAntSpawnRules,
                SpawnPlacementRegisterEvent.Operation.REPLACE);
        event.register(ModEntities.WINGED_GUARD.get(), SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                AbstractColonyAntEntity::checkAntSpawnRules,
                SpawnPlacementRegisterEvent.Operation.REPLACE);
        event.register(ModEntities.SUICIDE_BOMBER.get(), SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                AbstractColonyAntEntity::checkAntSpawnRules,
                SpawnPlacementRegisterEvent.Operation.REPLACE);
        event.register(ModEntities.BOMBER.get(), SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                AbstractColonyAntEntity::checkAntSpawnRules,
                SpawnPlacementRegisterEvent.Operation.REPLACE);
        event.register(ModEntities.ANT_DESTROYER.get(), SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                AbstractColonyAntEntity::checkAntSpawnRules,
                SpawnPlacementRegisterEvent.Operation.REPLACE);
    }

    /**
     * Forge fires this event once for each creative tab, so the else-if chain sends each tab key
     * into at most one branch. Within a branch the call order becomes the display order in that
     * tab.
     */
    private void onCreativeTabContents(BuildCreativeModeTabContentsEvent event) {
        // Compared by identity against vanilla tab keys, which are constant resource keys, so ==
        // works here.
        if (event.getTabKey() == CreativeModeTabs.f_256731_) {
            // Adds 21 spawn eggs, larva and queen first. A new ant type needs its egg added here
            // by hand, since nothing iterates ModItems.
            event.m_246326_(ModItems.ANT_LARVA_SPAWN_EGG.get());
            event.m_246326_(ModItems.QUEEN_SPAWN_EGG.get());
            event.m_246326_(ModItems.WORKER_SPAWN_EGG.get());
            event.m_246326_(ModItems.SCOUT_SPAWN_EGG.get());
            event.m_246326_(ModItems.SOLDIER_SPAWN_EGG.get());
            event.m_246326_(ModItems.SPONGE_BEARER_SPAWN_EGG.get());
            event.m_246326_(ModItems.FRASS_PLASTERER_SPAWN_EGG.get());
            event.m_246326_(ModItems.NURSE_SPAWN_EGG.get());
            event.m_246326_(ModItems.GARDENER_SPAWN_EGG.get());
            event.m_246326_(ModItems.BREWER_SPAWN_EGG.get());
            event.m_246326_(ModItems.TANK_SPAWN_EGG.get());
            event.m_246326_(ModItems.TURRET_SPAWN_EGG.get());
            event.m_246326_(ModItems.SPITTER_SPAWN_EGG.get());
            event.m_246326_(ModItems.CRUSHER_SPAWN_EGG.get());
            event.m_246326_(ModItems.HEALER_SPAWN_EGG.get());
            event.m_246326_(ModItems.WARDEN_SPAWN_EGG.get());
            event.m_246326_(ModItems.TRAINER_SPAWN_EGG.get());
            event.m_246326_(ModItems.WINGED_GUARD_SPAWN_EGG.get());
            event.m_246326_(ModItems.SUICIDE_BOMBER_SPAWN_EGG.get());
            event.m_246326_(ModItems.BOMBER_SPAWN_EGG.get());
            event.m_246326_(ModItems.ANT_DESTROYER_SPAWN_EGG.get());
        } else if (event.getTabKey() == CreativeModeTabs.f_256776_) {
            // The nest, egg block and colony building blocks are grouped together in a second
            // vanilla tab.
            event.m_246326_(ModItems.STARTER_NEST.get());
            event.m_246326_(ModItems.ANT_EGG_BLOCK_ITEM.get());
            event.m_246326_(ModItems.PICEA_TRAIL_STAIN.get());
            event.m_246326_(ModItems.FRASS_WALL.get());
            event.m_246326_(ModItems.FOOD_STORE.get());
            event.m_246326_(ModItems.REFUSE_PILE.get());
            event.m_246326_(ModItems.FORTIFIED_ANT_BLOCK.get());
        } else if (event.getTabKey() == CreativeModeTabs.f_256968_) {
            // The fertilizer is the only entry for this third tab.
            event.m_246326_(ModItems.ANT_FERTILIZER.get());
        }
    }

    /**
     * Common setup listeners can run in parallel across mods, so the work that writes shared
     * vanilla state is queued.
     */
    private void onCommonSetup(FMLCommonSetupEvent event) {
        // Queued work runs later on the main thread, one task at a time, so the callback
        // registration and the composter map write cannot race with other mods.
        event.enqueueWork(() -> {
            // Forge calls this callback when a world loads, with the tickets saved under MODID.
            // This lets QueenChunkAnchor decide which forced chunks stay loaded; without it, Forge
            // has nothing from this mod to check those tickets.
            ForgeChunkManager.setForcedChunkLoadingCallback(
                    MODID, QueenChunkAnchor::validateTickets);
            // Puts the fertilizer into the composter's item-to-float map with 0.3. The item is
            // resolved here, after registration, because get() would fail at class load.
            ComposterBlock.f_51914_.put(ModItems.ANT_FERTILIZER.get(), 0.3f);
        });
    }

    /**
     * Fires only during data generation runs, not in normal play, and produces files for the
     * resource and data packs.
     */
    private void onGatherData(final GatherDataEvent event) {
        // Only server-side data is generated here. A client-only run skips the worldgen provider.
        if (event.includeServer()) {
            // The first argument lets the provider run in this pass. The provider gets the output
            // location and the async registry lookup it needs to write the starter-nest worldgen
            // entries.
            event.getGenerator().addProvider(true,
                    new StarterNestWorldgenProvider(
                            event.getGenerator().getPackOutput(),
                            event.getLookupProvider()));
        }
    }
}
