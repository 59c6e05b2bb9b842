// Plain stand-in for net.minecraft.world.item.BoneMealItem (Minecraft 1.20.1 / Forge 47), written from how this mod calls it.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class BoneMealItem extends Item {
    public BoneMealItem(Item.Properties properties) { super(properties); }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        if (!applyBonemeal(context.m_43722_(), context.m_43725_(), context.m_8083_(), context.m_43723_())) return InteractionResult.PASS;
        context.m_43725_().m_46796_(1505, context.m_8083_(), 15);
        return InteractionResult.m_19078_(context.m_43725_().m_5776_());
    }

    /** Grows the bonemealable block at pos (a crop gains age) and uses one item; false if the block cannot grow. */
    public static boolean applyBonemeal(ItemStack stack, Level level, BlockPos pos, @Nullable Player player) {
        BlockState state = level.m_8055_(pos);
        if (!(state.m_60734_() instanceof BonemealableBlock block) || !block.isValidBonemealTarget(level, pos, state)) return false;
        if (level instanceof ServerLevel server) {
            block.performBonemeal(server, level.f_46441_, pos, state);
            stack.m_41774_(1);
        }
        return true;
    }

    /** Grows a water plant in a water source at pos; this stand-in has no water plants, so nothing grows. */
    public static boolean m_40631_(ItemStack stack, Level level, BlockPos pos, @Nullable Direction face) {
        return false;
    }
}
