package com.elrerex.antmod.block;

import net.minecraft.world.level.block.Block;

/**
 * The nest block a settling queen, or world generation, places at a colony's heart. Its
 * properties are built in ModBlocks.
 */
public class StarterNestBlock extends Block {
    public StarterNestBlock(Properties properties) { super(properties); }
}
