package com.elrerex.antmod.brain;

import com.elrerex.antmod.ColonyConstants;
import com.elrerex.antmod.block.AphaenogasterTrailStainBlock;
import com.elrerex.antmod.registry.ModBlocks;

import java.util.ArrayDeque;
import java.util.HashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Shared helpers for ants changing the world while working a quarry order:
 * carving cells, draining water and finding a spot to stand.
 *
 * <h2>The safety rule</h2>
 * A cell is refused when it lies outside the order's volume, is unloaded,
 * unbreakable or a non-water fluid, when the ground below reaches under the
 * world's minimum height or is unloaded, when lava lies below, or when three
 * air blocks are found among the six blocks underneath it.
 */
public final class ExcavationHelper {
    private ExcavationHelper() {
    }

    public static boolean isWorkable(ServerLevel level, QuarryOrder order, BlockPos pos) {
        return isWorkable(level, order, pos, null);
    }

    /**
     * With a brain, colony structure cells are workable only when they are
     * open tunnel cells that are neither protected stairs nor protected states. The cells of an
     * order that is not done count as open, also while it is surveyed before it is added.
     */
    public static boolean isWorkable(ServerLevel level, QuarryOrder order, BlockPos pos,
            @Nullable ColonyIntelligenceBrain brain) {
        // The volume test runs first, and the loaded test runs before any block state is read.
        if (!order.isInsideVolume(pos)) {
            return false;
        }
        if (!level.m_46749_(pos)) {
            return false;
        }
        // Colony structure cells must pass all three brain tests; other cells skip straight to the
        // general checks.
        if (brain != null && brain.isColonyStructureBlock(level, pos)) {
            if ((order.isDone() && !brain.isOpenTunnelCell(pos))
                    || brain.isProtectedStairBlock(level, pos)
                    || isTunnelProtectedState(level.m_8055_(pos))) {
                return false;
            }
        }
        BlockState state = level.m_8055_(pos);
        // Air has nothing to cut.
        if (state.m_60795_()) {
            return false;
        }
        if (state.m_60734_() instanceof AphaenogasterTrailStainBlock) {
            return false;
        }
        // This runs before the hardness test, so hardness never decides a fluid cell.
        if (!state.m_60819_().m_76178_()) {
            // Only nest orders may work fluid cells, and only water.
            return order.kind().isNest() && state.m_60819_().m_205070_(FluidTags.f_13131_);
        }
        // Negative hardness marks an unbreakable block; zero hardness is workable.
        float hardness = state.m_60800_(level, pos);
        return hardness >= 0.0f;
    }

    /**
     * Fortified blocks stay protected even when they would pass the chunkable test.
     */
    private static boolean isTunnelProtectedState(BlockState state) {
        return !isQueenChunkableState(state)
                || state.m_60713_(ModBlocks.FORTIFIED_ANT_BLOCK.get());
    }

    /**
     * Whether a state may be chunked: stairs, block entities, blocks in either
     * excluded tag, experience-dropping blocks and the colony's own blocks fail.
     */
    public static boolean isQueenChunkableState(BlockState state) {
        if (state.m_60734_() instanceof StairBlock
                || state.m_155947_()) {
            return false;
        }
        if (state.m_204336_(BlockTags.f_13106_)) {
            return false;
        }
        if (state.m_204336_(BlockTags.f_13035_)
                || state.m_60734_() instanceof DropExperienceBlock) {
            return false;
        }
        return !state.m_60713_(ModBlocks.STARTER_NEST.get())
                && !state.m_60713_(ModBlocks.FRASS_WALL.get())
                && !state.m_60713_(ModBlocks.FOOD_STORE.get())
                && !state.m_60713_(ModBlocks.REFUSE_PILE.get())
                && !state.m_60713_(ModBlocks.ANT_EGG_BLOCK.get())
                && !state.m_60713_(ModBlocks.PICEA_TRAIL_STAIN.get());
    }

    public static boolean isSafeToCarve(ServerLevel level, QuarryOrder order, BlockPos pos) {
        return isSafeToCarve(level, order, pos, null);
    }

    public static boolean isSafeToCarve(ServerLevel level, QuarryOrder order, BlockPos pos,
            @Nullable ColonyIntelligenceBrain brain) {
        if (!isWorkable(level, order, pos, brain)) {
            return false;
        }
        // Air is counted cumulatively, not consecutively. Air, a cell with no collision shape,
        // air, air is refused at the third air.
        int emptyDepth = 0;
        // Example: air, air, then stone returns true with two air cells counted.
        for (int depth = 1; depth <= 6; depth++) {
            BlockPos below = pos.m_6625_(depth);
            if (below.m_123342_() < level.m_141937_() || !level.m_46749_(below)) {
                return false; // below the world floor or unknown ground below
            }
            BlockState state = level.m_8055_(below);
            // Lava is tested before air and support, so lava reached before a solid floor always
            // refuses. Lava under a solid floor is never reached.
            if (state.m_60819_().m_205070_(FluidTags.f_13132_)) {
                return false; // lava below invites disaster
            }
            if (state.m_60795_()) {
                if (++emptyDepth >= 3) {
                    return false; // too much air below
                }
            } else if (state.m_60819_().m_76178_()) {
                if (!state.m_60812_(level, below).m_83281_()) {
                    return true; // solid floor: stable
                }
                // no collision shape: keep looking deeper
            } else {
                return true; // fluid below counts as support
            }
        }
        return true; // nothing decisive within six blocks: allowed
    }

    /** Work ticks to cut a hardness-scaled cell, from six to 260. */
    public static int biteTicks(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // Negative hardness is treated as 0, giving 6 ticks. Hardness 1.5 gives 21 and 3 gives 36;
        // the 260 cap is reached from hardness 25.4.
        float hardness = Math.max(0.0f, state.m_60800_(level, pos));
        int ticks = Math.round(6.0f + hardness * 10.0f);
        return Mth.m_14045_(ticks, 6, ColonyConstants.MAX_BITE_TICKS);
    }

    /** Carves one cell and credits the order; false if unsafe. */
    public static boolean carve(ServerLevel level, QuarryOrder order, BlockPos pos) {
        return carve(level, order, pos, null);
    }

    public static boolean carve(ServerLevel level, QuarryOrder order, BlockPos pos,
            @Nullable ColonyIntelligenceBrain brain) {
        // The safety test runs before the fluid test, so a water cell must also pass
        // isSafeToCarve.
        if (level.m_5776_() || !isSafeToCarve(level, order, pos, brain)) {
            return false;
        }
        if (!level.m_6425_(pos).m_76178_()) {
            if (!order.kind().isNest()) {
                return false; // only nest orders drain fluid
            }
            int drained = drainNestPocket(level, order, pos, brain);
            if (drained <= 0) {
                return false;
            }
            // One reportCleared per drained cell, so a five-cell pocket credits five.
            for (int i = 0; i < drained; i++) {
                order.reportCleared();
            }
            return true;
        }
        if (!carveCell(level, pos)) {
            return false;
        }
        order.reportCleared();
        return true;
    }

    /**
     * Replaces one water cell with air and seals water in unprotected
     * neighbours outside the order's volume with a solid block.
     */
    public static boolean drainNestCell(ServerLevel level, QuarryOrder order, BlockPos pos) {
        return drainNestCell(level, order, pos, null);
    }

    public static boolean drainNestCell(ServerLevel level, QuarryOrder order, BlockPos pos,
            @Nullable ColonyIntelligenceBrain brain) {
        if (level.m_5776_() || !level.m_46749_(pos)) {
            return false;
        }
        if (!level.m_6425_(pos).m_205070_(FluidTags.f_13131_)) {
            return false;
        }
        // The cell is drained before its neighbours are looked at. Water neighbours inside the
        // volume stay as water for their own drain.
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = pos.m_121945_(direction);
            // && binds tighter than ||, so the stair test applies only when a brain is given.
            if (!level.m_46749_(neighbor)
                    || order.isInsideVolume(neighbor)
                    || !level.m_6425_(neighbor).m_205070_(FluidTags.f_13131_)
                    || isTunnelProtectedState(level.m_8055_(neighbor))
                    || brain != null && brain.isProtectedStairBlock(level, neighbor)) {
                continue;
            }
            // Seal outside water so it cannot flow back in.
            level.m_7731_(neighbor, Blocks.f_50493_.m_49966_(), 3);
        }
        return true;
    }

    /**
     * Drains the connected pocket of water cells inside the order's volume,
     * starting at {@code start}, and seals unprotected water bordering it
     * outside the volume with a solid block. Unloaded cells are skipped.
     * Returns the number of cells drained.
     */
    public static int drainNestPocket(ServerLevel level, QuarryOrder order, BlockPos start,
            @Nullable ColonyIntelligenceBrain brain) {
        if (level.m_5776_() || !level.m_46749_(start)
                || !level.m_6425_(start).m_205070_(FluidTags.f_13131_)) {
            return 0;
        }
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        HashSet<Long> seen = new HashSet<>();
        // start goes into seen up front so no neighbour queues it again. It is still checked when
        // polled, so a water start outside the volume drains nothing and returns 0.
        queue.add(start.m_7949_());
        seen.add(start.m_121878_());
        int drained = 0;
        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            if (!level.m_46749_(pos)
                    || !order.isInsideVolume(pos)
                    || !level.m_6425_(pos).m_205070_(FluidTags.f_13131_)) {
                continue;
            }
            // Drained before its neighbours are examined, so it can never count as a water
            // neighbour later.
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            drained++;
            for (Direction direction : Direction.values()) {
                BlockPos next = pos.m_121945_(direction);
                if (!level.m_46749_(next)) {
                    continue;
                }
                // Only water inside the volume is followed, so the pocket never spreads past the
                // volume.
                if (order.isInsideVolume(next)) {
                    if (level.m_6425_(next).m_205070_(FluidTags.f_13131_)
                            && seen.add(next.m_121878_())) {
                        queue.add(next.m_7949_());
                    }
                    continue;
                }
                // Outside water is sealed, not followed. Unloaded neighbours were skipped above,
                // so water there is neither drained nor sealed.
                if (level.m_6425_(next).m_205070_(FluidTags.f_13131_)
                        && !isTunnelProtectedState(level.m_8055_(next))
                        && (brain == null || !brain.isProtectedStairBlock(level, next))) {
                    level.m_7731_(next, Blocks.f_50493_.m_49966_(), 3);
                }
            }
        }
        return drained;
    }

    /** Replaces one loaded water cell with air; false if it holds no water. */
    public static boolean clearWater(ServerLevel level, BlockPos pos) {
        if (level.m_5776_() || !level.m_46749_(pos)) {
            return false;
        }
        if (!level.m_6425_(pos).m_205070_(FluidTags.f_13131_)) {
            return false;
        }
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        return true;
    }

    /**
     * Replaces one breakable, fluid-free cell with air, without drops, and
     * stamps trail faces on the solid neighbours around the new opening.
     * Fluid-filled cells are refused here (those drain via {@link #drainNestCell}).
     */
    public static boolean carveCell(ServerLevel level, BlockPos pos) {
        if (level.m_5776_() || !level.m_46749_(pos)) {
            return false;
        }
        BlockState state = level.m_8055_(pos);
        // Air and any cell holding fluid are refused, even inside a nest order.
        if (state.m_60795_() || !state.m_60819_().m_76178_()) {
            return false;
        }
        if (state.m_60800_(level, pos) < 0.0f) {
            return false; // unbreakable (bedrock et al.)
        }
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        stampFreshFaces(level, pos);
        return true;
    }

    private static void stampFreshFaces(ServerLevel level, BlockPos carved) {
        for (Direction direction : Direction.values()) {
            BlockPos support = carved.m_121945_(direction);
            if (!level.m_46749_(support)) {
                continue;
            }
            BlockState supportState = level.m_8055_(support);
            // Only neighbours passing m_60804_ get a face; air and other cells are skipped.
            if (supportState.m_60795_() || !supportState.m_60804_(level, support)) {
                continue;
            }
            // Stamp the adjacent surface facing back toward our fresh open cell.
            AphaenogasterTrailStainBlock.stampFace(
                    level, support, direction.m_122424_());
        }
    }

    /**
     * A horizontally adjacent spot, level with the target or one block up,
     * where an ant can stand to work the target's cell; null if none.
     */
    @Nullable
    public static BlockPos standingSpot(ServerLevel level, BlockPos target) {
        // All four level spots are tried before any raised one, so a level spot always wins.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos candidate = target.m_121945_(direction);
            if (canStandAt(level, candidate)) {
                return candidate;
            }
        }
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos candidate = target.m_121945_(direction).m_7494_();
            if (canStandAt(level, candidate)) {
                return candidate;
            }
        }
        return null;
    }

    private static boolean canStandAt(ServerLevel level, BlockPos pos) {
        if (!level.m_46749_(pos)) {
            return false;
        }
        BlockPos below = pos.m_7495_();
        BlockState floor = level.m_8055_(below);
        // The floor needs a collision shape, while the cell and the one above it must both have
        // none.
        if (floor.m_60812_(level, below).m_83281_()) {
            return false; // no floor to stand on
        }
        return level.m_8055_(pos).m_60812_(level, pos).m_83281_()
                && level.m_8055_(pos.m_7494_()).m_60812_(level, pos.m_7494_()).m_83281_();
    }
}
