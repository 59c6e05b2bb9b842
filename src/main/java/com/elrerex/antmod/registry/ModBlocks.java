/*
 * Declares the mod's blocks in a Forge DeferredRegister under the elrerex_ant_mod namespace, each
 * held as a RegistryObject that resolves once registration has run. Every block is built by a
 * supplier lambda, so no block object exists when this class loads; construction waits until the
 * register fires. All but the starter nest take their properties from a static factory on their
 * own block class.
 */
package com.elrerex.antmod.registry;

import com.elrerex.antmod.block.AntEggBlock;
import com.elrerex.antmod.block.AphaenogasterTrailStainBlock;
import com.elrerex.antmod.block.FoodStoreBlock;
import com.elrerex.antmod.block.FrassWallBlock;
import com.elrerex.antmod.block.HighlyFortifiedAntBlock;
import com.elrerex.antmod.block.RefusePileBlock;
import com.elrerex.antmod.block.StarterNestBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlocks {
    private ModBlocks() {}

    /**
     * Calls such as STARTER_NEST.get() return a block only after this register has fired.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "elrerex_ant_mod");

    /**
     * The id picea_trail_stain is paired with AphaenogasterTrailStainBlock; the id string and the
     * class name differ, so search by either when tracing this block.
     */
    public static final RegistryObject<Block> PICEA_TRAIL_STAIN = BLOCKS.register("picea_trail_stain",
            () -> new AphaenogasterTrailStainBlock(AphaenogasterTrailStainBlock.trailProperties()));
    /**
     * The starter nest's properties are assembled inline. The last call receives a predicate that
     * returns false for every state, level, position and entity type it is given.
     */
    public static final RegistryObject<Block> STARTER_NEST = BLOCKS.register("starter_nest",
            () -> new StarterNestBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283762_)
                    .m_60913_(1.8f, 4f)
                    .m_60918_(SoundType.f_56739_)
                    .m_60977_()
                    .m_60922_((state, level, pos, entityType) -> false)));
    /**
     * Frass wall, food store, refuse pile, egg and fortified blocks follow one pattern: a
     * constructor fed by that class's own static properties method.
     */
    public static final RegistryObject<Block> FRASS_WALL = BLOCKS.register("frass_wall",
            () -> new FrassWallBlock(FrassWallBlock.frassProperties()));
    public static final RegistryObject<Block> FOOD_STORE = BLOCKS.register("food_store",
            () -> new FoodStoreBlock(FoodStoreBlock.storeProperties()));
    public static final RegistryObject<Block> REFUSE_PILE = BLOCKS.register("refuse_pile",
            () -> new RefusePileBlock(RefusePileBlock.refuseProperties()));
    public static final RegistryObject<Block> ANT_EGG_BLOCK = BLOCKS.register("ant_egg_block",
            () -> new AntEggBlock(AntEggBlock.eggProperties()));
    public static final RegistryObject<Block> FORTIFIED_ANT_BLOCK = BLOCKS.register("fortified_ant_block",
            () -> new HighlyFortifiedAntBlock(HighlyFortifiedAntBlock.fortifiedProperties()));
}
