package com.elrerex.antmod.block;

import net.minecraft.world.level.block.Block;

/**
 * The hardened cladding the colony lays around its nest: a full cube that resists blasts and
 * takes long to break, though it can be broken.
 */
public class HighlyFortifiedAntBlock extends Block {
    public HighlyFortifiedAntBlock(Properties properties) { super(properties); }

    public static Properties fortifiedProperties() {
        return Properties.m_284310_().m_60913_(50.0F, 1200.0F);
    }
}
