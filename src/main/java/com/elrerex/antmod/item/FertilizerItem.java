/*
 * Uses the item on a block by first trying BoneMealItem.applyBonemeal on the clicked block; if
 * that fails, it tries BoneMealItem.m_40631_ on the neighbouring block across the clicked face,
 * and returns PASS if both fail.
 */
package com.elrerex.antmod.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class FertilizerItem extends Item {
    public FertilizerItem(Properties properties) { super(properties); }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        // On success, level event 1505 fires at the block only when level.m_5776_() is false. The
        // InteractionResult from m_19078_ is chosen from that same flag.
        if (BoneMealItem.applyBonemeal(context.m_43722_(), level, pos, context.m_43723_())) {
            if (!level.m_5776_()) {
                level.m_46796_(1505, pos, 15);
            }
            return InteractionResult.m_19078_(level.m_5776_());
        }
        // Fall back to growing a water plant on the face that was clicked
        BlockPos growthPos = pos.m_121945_(context.m_43719_());
        if (level.m_8055_(pos).m_60783_(level, pos, context.m_43719_())
                && BoneMealItem.m_40631_(context.m_43722_(), level, growthPos, context.m_43719_())) {
            if (!level.m_5776_()) {
                level.m_46796_(1505, growthPos, 15);
            }
            return InteractionResult.m_19078_(level.m_5776_());
        }
        // Neither attempt succeeded, so PASS leaves the use to other handling.
        return InteractionResult.PASS;
    }
}
