// Plain stand-in for net.minecraft.world.item.context.UseOnContext (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

/** A use of the held item on a block face. */
public class UseOnContext {
    private final Level level;
    @Nullable private final Player player;
    private final ItemStack stack;
    private final BlockPos clickedPos;
    private final Direction face;

    /**
     * The hand is dropped in this stub, while Minecraft's context keeps it for callers to read.
     */
    public UseOnContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack stack, BlockPos clickedPos, Direction face) {
        this.level = level;
        this.player = player;
        this.stack = stack;
        this.clickedPos = clickedPos;
        this.face = face;
    }

    public Level m_43725_() { return level; }

    public BlockPos m_8083_() { return clickedPos; }

    public ItemStack m_43722_() { return stack; }

    public @Nullable Player m_43723_() { return player; }

    public Direction m_43719_() { return face; }
}
