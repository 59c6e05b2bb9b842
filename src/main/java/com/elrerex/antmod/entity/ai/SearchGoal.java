/*
 * A worker standing near the top of the terrain looks for a random nearby block that isSearchable
 * accepts and that has two empty blocks above it. It walks to that block and works on it for
 * SEARCH_WORK_TICKS ticks, playing a sound now and then. When the count is reached, search rolls
 * four separate item drops at the block and then replaces it. m_8036_ fills target, m_8056_ zeroes
 * workTicks and starts the path, m_8037_ moves or works, and m_8041_ clears both fields, which
 * makes m_8045_ end the goal.
 */
package com.elrerex.antmod.entity.ai;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.brain.ColonyIntelligenceBrain;
import com.elrerex.antmod.entity.WorkerEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Workers near the surface pick a nearby searchable block, work on it for a while,
 * then replace it and roll chances to drop items.
 */
public class SearchGoal extends Goal {
    private final WorkerEntity ant;
    /**
     * Set by m_8036_ and cleared by m_8041_. While it is null, m_8037_ and moveTo do nothing and
     * m_8045_ returns false.
     */
    @Nullable private BlockPos target;
    /**
     * Counts only ticks spent in reach of the target, so time spent walking does not add toward
     * SEARCH_WORK_TICKS.
     */
    private int workTicks;

    public SearchGoal(WorkerEntity ant) {
        this.ant = ant;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (ant.m_5448_() != null || ant.m_20159_()) return false;
        // Random gate that passes only when the draw over 60 values is 0, about one call in 60, so
        // the block scan below runs rarely.
        if (ant.m_217043_().m_188503_(60) != 0) return false;
        if (ant.getHiveBrain() == null) return false;
        if (!nearSurface()) return false;
        target = findSearchable();
        return target != null;
    }

    private boolean nearSurface() {
        int x = Mth.m_14107_(ant.m_20185_());
        int z = Mth.m_14107_(ant.m_20189_());
        int top = ant.m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        // Accepts any height down to three below the column's heightmap top. For example, a top of
        // 70 accepts 67 and above.
        return ant.m_20186_() >= top - 3;
    }

    @Override
    public boolean m_8045_() {
        // Rechecking the block each tick stops the goal if something else changes the block during
        // the work.
        return target != null && workTicks < ColonyConstants.SEARCH_WORK_TICKS
                && isSearchable(ant.m_9236_().m_8055_(target));
    }

    @Override
    public void m_8056_() {
        workTicks = 0;
        moveTo();
    }

    @Override
    public void m_8041_() {
        target = null;
        workTicks = 0;
    }

    @Override
    public void m_8037_() {
        if (target == null) return;
        ant.m_21563_().m_24964_(Vec3.m_82512_(target));
        // A squared distance of 4.0 means 2 blocks. Farther than that, the path is requested again
        // every tick and no work is counted.
        if (ant.m_20238_(Vec3.m_82512_(target)) > 4.0) {
            moveTo();
            return;
        }
        workTicks++;
        // The sound plays on every tenth working tick, with a random pitch between 1.1 and 1.3.
        if (workTicks % 10 == 0) {
            ant.m_9236_().m_5594_(null, target, SoundEvents.f_11995_, SoundSource.BLOCKS, 0.4f,
                                  1.1f + ant.m_217043_().m_188501_() * 0.2f);
        }
        if (workTicks >= ColonyConstants.SEARCH_WORK_TICKS) search();
    }

    private void moveTo() {
        if (target == null) return;
        // Paths to the centre of the block one level up, which is why findSearchable requires open
        // space above the target.
        ant.m_21573_().m_26519_(target.m_123341_() + 0.5, target.m_123342_() + 1.0, target.m_123343_() + 0.5, 1.0);
    }

    /** Replace the block and roll chances to drop items. */
    private void search() {
        if (!(ant.m_9236_() instanceof ServerLevel level) || target == null) return;
        BlockState state = level.m_8055_(target);
        ColonyIntelligenceBrain brain = ant.getHiveBrain();
        // The block may have changed since it was picked, and blocks the brain counts as colony
        // structure are left alone, with no drops.
        if (!isSearchable(state) || (brain != null && brain.isColonyStructureBlock(level, target))) {
            m_8041_();
            return;
        }
        // Each of the four rolls is independent, so one search can drop none, some or all of these
        // items.
        roll(level, Items.f_42404_, ColonyConstants.SEARCH_SEED_PERCENT, ColonyConstants.SEARCH_SEED_MIN,
                ColonyConstants.SEARCH_SEED_MAX);
        roll(level, Items.f_42329_, ColonyConstants.SEARCH_SOIL_PERCENT, ColonyConstants.SEARCH_SOIL_MIN,
                ColonyConstants.SEARCH_SOIL_MAX);
        roll(level, Items.f_41896_, ColonyConstants.SEARCH_LEAF_PERCENT, ColonyConstants.SEARCH_LEAF_MIN,
                ColonyConstants.SEARCH_LEAF_MAX);
        roll(level, Items.f_42784_, ColonyConstants.SEARCH_HONEY_PERCENT, ColonyConstants.SEARCH_HONEY_MIN,
                ColonyConstants.SEARCH_HONEY_MAX);

        // The replacement block is itself searchable once the colony IQ reaches IQ_SEARCH_GRASS,
        // so the same spot can be searched again later.
        level.m_7731_(target, Blocks.f_50546_.m_49966_(), 3);
        workTicks = 0;
        m_8041_();
    }

    private void roll(ServerLevel level, Item item, int pct, int min, int max) {
        // Passes when a draw from 0 to 99 is below pct. For example, pct 25 passes on 25 of the
        // 100 values.
        if (ant.m_217043_().m_188503_(100) >= pct) return;
        // The count is uniform from min to max inclusive: min 1 and max 3 give 1 plus a draw from
        // 0 to 2. max must be at least min so that the bound stays positive.
        int count = min + ant.m_217043_().m_188503_(max - min + 1);
        Block.m_49840_(level, target, new ItemStack(item, count));
    }

    @Nullable
    private BlockPos findSearchable() {
        BlockPos origin = ant.m_20183_();
        ColonyIntelligenceBrain brain = ant.getHiveBrain();
        // Makes at most 16 random probes. If none fits, it returns null and the goal does not
        // start.
        for (int attempt = 0; attempt < 16; attempt++) {
            // Scaling by 25 and subtracting 12 gives a value in [-12, 13). The int cast truncates
            // toward zero, so 0 covers the whole interval from -1 to 1 and comes up about twice as
            // often as other offsets.
            int dx = (int) (ant.m_217043_().m_188500_() * 25 - 12);
            int dz = (int) (ant.m_217043_().m_188500_() * 25 - 12);
            // Vertical offset from -3 to 2 relative to the worker.
            int dy = -3 + ant.m_217043_().m_188503_(6);
            BlockPos c = origin.m_7918_(dx, dy, dz);
            int top = ant.m_9236_().m_6924_(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                c.m_123341_(), c.m_123343_());
            // Applies the same three-below-the-top rule as nearSurface, but to the probed column
            // instead of the worker's own column.
            if (c.m_123342_() < top - 3) continue;
            if (brain != null && ant.m_9236_() instanceof ServerLevel level
                && brain.isColonyStructureBlock(level, c)) continue;
            // The two blocks above must both pass m_60795_, so the worker has room at the spot
            // moveTo walks to.
            if (isSearchable(ant.m_9236_().m_8055_(c))
                && ant.m_9236_().m_8055_(c.m_7494_()).m_60795_()
                && ant.m_9236_().m_8055_(c.m_6630_(2)).m_60795_()) {
                return c.m_7949_();
            }
        }
        return null;
    }

    private boolean isSearchable(BlockState state) {
        // These two block types are accepted at every IQ.
        if (state.m_60713_(Blocks.f_50493_) || state.m_60713_(Blocks.f_50440_)) return true;

        // Higher colony IQ unlocks more block types.
        ColonyIntelligenceBrain brain = ant.getHiveBrain();
        // Without a brain the IQ is taken as 1, which leaves only the always-accepted types.
        int iq = (brain != null) ? brain.iq() : 1;
        if (iq >= ColonyConstants.IQ_SEARCH_GRASS && (state.m_60713_(Blocks.f_50546_) || state.m_60713_(Blocks.f_50599_)
                || state.m_60713_(Blocks.f_50195_) || state.m_60713_(Blocks.f_152549_))) return true;

        if (iq >= ColonyConstants.IQ_WIDE_SEARCH
            && (state.m_60713_(Blocks.f_49992_) || state.m_60713_(Blocks.f_49993_)
                || state.m_60713_(Blocks.f_220864_) || state.m_60713_(Blocks.f_49994_)
                || state.m_60713_(Blocks.f_50129_))) return true;
        return false;
    }
}
