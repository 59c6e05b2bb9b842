// Plain stand-in for net.minecraft.world.level.block.DropExperienceBlock (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.level.block;

/** Ores. */
public class DropExperienceBlock extends Block {
    public DropExperienceBlock(Properties properties) { super(properties); }
}
