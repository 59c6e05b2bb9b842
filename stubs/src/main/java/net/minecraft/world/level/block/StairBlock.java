// Plain stand-in for net.minecraft.world.level.block.StairBlock (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.level.block;

public class StairBlock extends Block {
    public StairBlock(Properties properties) { super(properties); }
}
