/*
 * Declares every item the mod adds, all queued on one deferred item register under the
 * elrerex_ant_mod namespace. Most entries are spawn eggs that point at entity types held in
 * ModEntities. Others wrap blocks from ModBlocks as placeable items, alongside a fertilizer item,
 * a food and three wooden-tier tools. Each entry is a supplier, so nothing is built when the class
 * loads. The items are created when ITEMS is attached to an event bus and the item registry fires,
 * and each RegistryObject field resolves to its item only after that.
 */
package com.elrerex.antmod.registry;

import com.elrerex.antmod.item.FertilizerItem;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Static holder only; other code reads these fields through their RegistryObject handles, whose
 * get() returns a value once registration has run.
 */
public final class ModItems {
    /**
     * The string is the namespace of every item id below, so TANK_SPAWN_EGG gets the id
     * elrerex_ant_mod:ant_tank_spawn_egg; changing it renames every item at once.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "elrerex_ant_mod");

    /**
     * Each spawn egg receives the entity's RegistryObject itself rather than its value, so the
     * entity type is looked up lazily. The two hex ints are the egg's base and spot colours.
     */
    public static final RegistryObject<Item> QUEEN_SPAWN_EGG = ITEMS.register("queen_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.QUEEN, 0x2A0F12, 0xC06040, new Item.Properties()));
    public static final RegistryObject<Item> WORKER_SPAWN_EGG = ITEMS.register("worker_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.WORKER, 0x1A0F0B, 0x6A4A2A, new Item.Properties()));
    public static final RegistryObject<Item> SCOUT_SPAWN_EGG = ITEMS.register("scout_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.SCOUT, 0x2B2418, 0xE0B85A, new Item.Properties()));
    public static final RegistryObject<Item> SOLDIER_SPAWN_EGG = ITEMS.register("soldier_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.SOLDIER, 0x140D08, 0x8A3A2A, new Item.Properties()));
    public static final RegistryObject<Item> SPONGE_BEARER_SPAWN_EGG = ITEMS.register("sponge_bearer_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.SPONGE_BEARER, 0x5A3A22, 0x4FA3A0, new Item.Properties()));
    public static final RegistryObject<Item> FRASS_PLASTERER_SPAWN_EGG = ITEMS.register("frass_plasterer_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.FRASS_PLASTERER, 0x4A2410, 0x9C7A44, new Item.Properties()));
    public static final RegistryObject<Item> NURSE_SPAWN_EGG = ITEMS.register("nurse_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.NURSE, 0x7A4028, 0xE8E0D0, new Item.Properties()));
    /**
     * get() on the block sits inside the supplier, so the block is looked up only when this item
     * is constructed during registration. Calling it at field initialisation would throw, because
     * the block is not registered yet.
     */
    public static final RegistryObject<Item> ANT_EGG_BLOCK_ITEM = ITEMS.register("ant_egg_block",
            () -> new BlockItem(ModBlocks.ANT_EGG_BLOCK.get(), new Item.Properties()));
    public static final RegistryObject<Item> ANT_LARVA_SPAWN_EGG = ITEMS.register("ant_larva_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.ANT_LARVA, 0xE3D2AE, 0x8A6A45, new Item.Properties()));
    public static final RegistryObject<Item> GARDENER_SPAWN_EGG = ITEMS.register("gardener_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.GARDENER, 0x4A3520, 0x6FA84A, new Item.Properties()));
    public static final RegistryObject<Item> BREWER_SPAWN_EGG = ITEMS.register("brewer_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.BREWER, 0x6A4A1A, 0x8FD08A, new Item.Properties()));
    /**
     * The registry path need not match the field name: TANK_SPAWN_EGG is stored as
     * ant_tank_spawn_egg, and it is that path, not the field, that models, lang keys and commands
     * refer to.
     */
    public static final RegistryObject<Item> TANK_SPAWN_EGG = ITEMS.register("ant_tank_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.ANT_TANK, 0x3A3A40, 0x14100C, new Item.Properties()));
    public static final RegistryObject<Item> TURRET_SPAWN_EGG = ITEMS.register("ant_turret_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.ANT_TURRET, 0x4A4A28, 0xC8E060, new Item.Properties()));
    public static final RegistryObject<Item> SPITTER_SPAWN_EGG = ITEMS.register("ant_spitter_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.ANT_SPITTER, 0x504430, 0x9AC060, new Item.Properties()));
    public static final RegistryObject<Item> CRUSHER_SPAWN_EGG = ITEMS.register("ant_crusher_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.ANT_CRUSHER, 0x555555, 0x2A2A2E, new Item.Properties()));
    public static final RegistryObject<Item> HEALER_SPAWN_EGG = ITEMS.register("ant_healer_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.ANT_HEALER, 0xE8DCC8, 0xD06A7A, new Item.Properties()));
    public static final RegistryObject<Item> WARDEN_SPAWN_EGG = ITEMS.register("ant_warden_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.ANT_WARDEN, 0x7A5A22, 0xF0C860, new Item.Properties()));
    public static final RegistryObject<Item> TRAINER_SPAWN_EGG = ITEMS.register("trainer_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.TRAINER, 0x8A6A30, 0x4E3A14, new Item.Properties()));
    public static final RegistryObject<Item> WINGED_GUARD_SPAWN_EGG = ITEMS.register("winged_guard_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.WINGED_GUARD, 0xB08A50, 0xE8C878, new Item.Properties()));
    public static final RegistryObject<Item> SUICIDE_BOMBER_SPAWN_EGG = ITEMS.register("suicide_bomber_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.SUICIDE_BOMBER, 0x2A1810, 0xD84818, new Item.Properties()));
    public static final RegistryObject<Item> BOMBER_SPAWN_EGG = ITEMS.register("bomber_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.BOMBER, 0x3E4022, 0xD8D0A0, new Item.Properties()));
    public static final RegistryObject<Item> ANT_DESTROYER_SPAWN_EGG = ITEMS.register("ant_destroyer_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.ANT_DESTROYER, 0x1E1E22, 0xA02018, new Item.Properties()));

    public static final RegistryObject<Item> PICEA_TRAIL_STAIN = ITEMS.register("picea_trail_stain",
            () -> new BlockItem(ModBlocks.PICEA_TRAIL_STAIN.get(), new Item.Properties()));

    public static final RegistryObject<Item> STARTER_NEST = ITEMS.register("starter_nest",
            () -> new BlockItem(ModBlocks.STARTER_NEST.get(), new Item.Properties()));

    public static final RegistryObject<Item> FRASS_WALL = ITEMS.register("frass_wall",
            () -> new BlockItem(ModBlocks.FRASS_WALL.get(), new Item.Properties()));
    public static final RegistryObject<Item> FOOD_STORE = ITEMS.register("food_store",
            () -> new BlockItem(ModBlocks.FOOD_STORE.get(), new Item.Properties()));
    public static final RegistryObject<Item> REFUSE_PILE = ITEMS.register("refuse_pile",
            () -> new BlockItem(ModBlocks.REFUSE_PILE.get(), new Item.Properties()));

    /**
     * Default properties, as in every entry here, give a 64-item stack and no durability.
     */
    public static final RegistryObject<Item> ANT_FERTILIZER = ITEMS.register("ant_fertilizer",
            () -> new FertilizerItem(new Item.Properties()));
    public static final RegistryObject<Item> FORTIFIED_ANT_BLOCK = ITEMS.register("fortified_ant_block",
            () -> new BlockItem(ModBlocks.FORTIFIED_ANT_BLOCK.get(), new Item.Properties()));

    // Edible item: 3 nutrition, 0.45 saturation modifier.
    public static final RegistryObject<Item> HONEY_SOAKED_DEBRIS = ITEMS.register("honey_soaked_debris",
            () -> new Item(new Item.Properties().m_41489_(new FoodProperties.Builder()
                    .m_38760_(3)
                    .m_38758_(0.45F)
                    .m_38767_())));

    // Primitive tools built on the wooden tier.
    public static final RegistryObject<Item> PRIMITIVE_HOE = ITEMS.register("primitive_hoe",
            () -> new HoeItem(Tiers.WOOD, 0, -3.0F, new Item.Properties()));
    /**
     * The two numbers after the tier are attack damage and attack speed modifiers. A speed of
     * -3.2F against the player's base of 4.0 leaves 0.8 swings per second, slower than the hoe's
     * 1.0 from -3.0F.
     */
    public static final RegistryObject<Item> PRIMITIVE_AXE = ITEMS.register("primitive_axe",
            () -> new AxeItem(Tiers.WOOD, 5.0F, -3.2F, new Item.Properties()));
    /**
     * PickaxeItem takes its damage modifier as an int, unlike AxeItem's float; -2.8F leaves 1.2
     * swings per second.
     */
    public static final RegistryObject<Item> PRIMITIVE_PICKAXE = ITEMS.register("primitive_pickaxe",
            () -> new PickaxeItem(Tiers.WOOD, 1, -2.8F, new Item.Properties()));

    /**
     * Private so the class is never instantiated; all of its state is the static register and its
     * handles.
     */
    private ModItems() {
    }
}
