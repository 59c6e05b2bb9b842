/*
 * Registers one creative tab, colony, through a DeferredRegister on Registries.f_279569_ in the
 * elrerex_ant_mod namespace. The tab is assembled from lambdas: its title comes from a translation
 * key, its icon from a supplier that builds a queen spawn egg stack, and its contents from a
 * callback that adds ModItems entries in a fixed order. Because every item is fetched with .get()
 * inside those lambdas, ModItems must have registered before the icon or contents are requested.
 */
package com.elrerex.antmod.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModCreativeTabs {
    private ModCreativeTabs() {}

    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.f_279569_,
            "elrerex_ant_mod");

    public static final RegistryObject<CreativeModeTab> COLONY_TAB = TABS.register("colony",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.elrerex_ant_mod.colony"))
                    .m_257737_(() -> new ItemStack(ModItems.QUEEN_SPAWN_EGG.get()))
                    .m_257501_((parameters, output) -> {
                        // Entries appear in the tab in the order they are added here: 21 spawn
                        // eggs first, then block entries, then other items. An item that is
                        // registered in ModItems but not added in this callback does not show in
                        // this tab.
                        output.m_246326_(ModItems.ANT_LARVA_SPAWN_EGG.get());
                        output.m_246326_(ModItems.QUEEN_SPAWN_EGG.get());
                        output.m_246326_(ModItems.WORKER_SPAWN_EGG.get());
                        output.m_246326_(ModItems.SCOUT_SPAWN_EGG.get());
                        output.m_246326_(ModItems.SOLDIER_SPAWN_EGG.get());
                        output.m_246326_(ModItems.SPONGE_BEARER_SPAWN_EGG.get());
                        output.m_246326_(ModItems.FRASS_PLASTERER_SPAWN_EGG.get());
                        output.m_246326_(ModItems.NURSE_SPAWN_EGG.get());
                        output.m_246326_(ModItems.GARDENER_SPAWN_EGG.get());
                        output.m_246326_(ModItems.BREWER_SPAWN_EGG.get());
                        output.m_246326_(ModItems.TANK_SPAWN_EGG.get());
                        output.m_246326_(ModItems.TURRET_SPAWN_EGG.get());
                        output.m_246326_(ModItems.SPITTER_SPAWN_EGG.get());
                        output.m_246326_(ModItems.CRUSHER_SPAWN_EGG.get());
                        output.m_246326_(ModItems.HEALER_SPAWN_EGG.get());
                        output.m_246326_(ModItems.WARDEN_SPAWN_EGG.get());
                        output.m_246326_(ModItems.TRAINER_SPAWN_EGG.get());
                        output.m_246326_(ModItems.WINGED_GUARD_SPAWN_EGG.get());
                        output.m_246326_(ModItems.SUICIDE_BOMBER_SPAWN_EGG.get());
                        output.m_246326_(ModItems.BOMBER_SPAWN_EGG.get());
                        output.m_246326_(ModItems.ANT_DESTROYER_SPAWN_EGG.get());
                        // Seven entries named after ModBlocks fields follow the eggs. Their order
                        // here is set by this list alone and differs from the declaration order in
                        // ModBlocks, so a new block entry goes wherever it should appear in the
                        // tab.
                        output.m_246326_(ModItems.STARTER_NEST.get());
                        output.m_246326_(ModItems.ANT_EGG_BLOCK_ITEM.get());
                        output.m_246326_(ModItems.PICEA_TRAIL_STAIN.get());
                        output.m_246326_(ModItems.FRASS_WALL.get());
                        output.m_246326_(ModItems.FOOD_STORE.get());
                        output.m_246326_(ModItems.REFUSE_PILE.get());
                        output.m_246326_(ModItems.FORTIFIED_ANT_BLOCK.get());
                        // Two non-tool items and then three primitive tools end the list, for 33
                        // entries in all.
                        output.m_246326_(ModItems.ANT_FERTILIZER.get());
                        output.m_246326_(ModItems.HONEY_SOAKED_DEBRIS.get());
                        output.m_246326_(ModItems.PRIMITIVE_HOE.get());
                        output.m_246326_(ModItems.PRIMITIVE_AXE.get());
                        output.m_246326_(ModItems.PRIMITIVE_PICKAXE.get());
                    })
                    .m_257652_());
}
