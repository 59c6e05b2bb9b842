// Plain stand-in for net.minecraft.world.level.block.ComposterBlock (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.level.block;

import it.unimi.dsi.fastutil.objects.Object2FloatMap;
import it.unimi.dsi.fastutil.objects.Object2FloatOpenHashMap;
import net.minecraft.world.level.ItemLike;

public class ComposterBlock extends Block {
    /** Chance that one item raises the compost level. */
    public static final Object2FloatMap<ItemLike> f_51914_ = new Object2FloatOpenHashMap<>();

    public ComposterBlock(Properties properties) { super(properties); }
}
