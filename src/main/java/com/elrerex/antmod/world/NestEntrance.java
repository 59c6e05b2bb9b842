package com.elrerex.antmod.world;

import com.elrerex.antmod.ColonyConstants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Geometry of a nest entrance: a chamber below ground, reached from the
 * surface mouth by a descent path, plus helpers to drain the nest and to
 * scatter spoil around the mouth.
 */
public final class NestEntrance {
    private static final Direction[] CARDINALS =
            {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};

    private NestEntrance() {
    }

    /**
     * The chamber volume above {@code stand}: a dome whose circular section
     * shrinks with height, ordered nearest-first (vertical distance weighted
     * double).
     */
    public static List<BlockPos> chamberVolume(BlockPos stand) {
        int baseRadius = ColonyConstants.QUEEN_CHAMBER_RADIUS;
        ArrayList<BlockPos> cells = new ArrayList<>();
        for (int dy = 0; dy < ColonyConstants.QUEEN_CHAMBER_HEIGHT; dy++) {
            // Examples: dy 0 gives radius 16, dy 1 and 2 give 15, and dy 13 gives 9. The floor of
            // 2 is never reached in these 14 layers.
            int radius = Math.max(2, baseRadius - (dy + 1) / 2);
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // At radius 16, offset (16, 0) is kept but (12, 11) is not, since 144 + 121 =
                    // 265 > 256.
                    if (dx * dx + dz * dz <= radius * radius) {
                        cells.add(stand.m_7918_(dx, dy, dz));
                    }
                }
            }
        }
        // List.sort is stable, so cells with equal reach keep their layer-by-layer insertion
        // order.
        cells.sort((left, right) -> Integer.compare(
                reachSquared(stand, left), reachSquared(stand, right)));
        return cells;
    }

    private static int reachSquared(BlockPos stand, BlockPos cell) {
        int dx = cell.m_123341_() - stand.m_123341_();
        int dy = cell.m_123342_() - stand.m_123342_();
        int dz = cell.m_123343_() - stand.m_123343_();
        // Vertical offsets count double: one block up scores 2 and one block sideways scores 1.
        // Wide low cells therefore sort ahead of tall narrow ones.
        return dx * dx + dz * dz + dy * dy * 2;
    }

    /**
     * The descent path from {@code start} down to {@code targetFeetY}, one
     * block of drop per step.
     *
     * <p>Short descents go straight down. Longer ones wind once around a
     * square loop, dropping a block with every horizontal step, and finish
     * any odd remainder straight down.
     */
    public static List<BlockPos> descentPath(BlockPos start, int targetFeetY) {
        ArrayList<BlockPos> path = new ArrayList<>();
        path.add(start);
        // Example: a descent of 15 gives loop 7 and tail 1. The tail is the odd block left after
        // the loop's 2 * loop drops.
        int descent = start.m_123342_() - targetFeetY;
        int loop = descent / 2;
        int tail = descent - loop * 2;
        // A target at or above start gives a path holding only start. Otherwise the path holds
        // descent + 1 entries, always beginning with start.
        if (descent <= 0) {
            return path;
        }
        BlockPos cursor = start;
        // Descents under 12 go straight down, so 11 yields 11 vertical steps.
        if (loop < 6) {
            for (int i = 0; i < descent; i++) {
                cursor = cursor.m_7495_();
                path.add(cursor);
            }
            return path;
        }
        // Leg lengths and heading are derived from the mouth position, so the
        // same mouth always yields the same path.
        int roll = Math.floorMod((int) start.m_121878_() * 31 + targetFeetY, 3) - 1;
        int headLength = loop / 2 + roll;
        // Clamping to [3, loop - 3] keeps both leg lengths at 3 or more. loop is at least 6 here,
        // so the range is never empty. Example: loop 7 with roll -1 gives head 2, raised to 3, and
        // side 4.
        if (headLength < 3) {
            headLength = 3;
        }
        if (headLength > loop - 3) {
            headLength = loop - 3;
        }
        int sideLength = loop - headLength;
        Direction heading = CARDINALS[Math.floorMod((int) start.m_121878_(), CARDINALS.length)];
        Direction[] legs = {heading, heading.m_122427_(), heading.m_122424_(), heading.m_122428_()};
        // Opposite legs share a length, so the square closes. The four legs drop 2 * loop blocks
        // in total.
        int[] lengths = {headLength, sideLength, headLength, sideLength};
        for (int leg = 0; leg < 4; leg++) {
            for (int i = 0; i < lengths[leg]; i++) {
                cursor = cursor.m_121945_(legs[leg]).m_7495_();
                path.add(cursor);
            }
        }
        for (int i = 0; i < tail; i++) {
            cursor = cursor.m_7495_();
            path.add(cursor);
        }
        return path;
    }

    /**
     * The cross-section of the tunnel at {@code path.get(index)}: a 5-wide by
     * 5-tall bore running perpendicular to the path's travel. The stand cell
     * itself is included.
     */
    public static List<BlockPos> tunnelSection(List<BlockPos> path, int index) {
        BlockPos stand = path.get(index);
        // Travel direction is the first step that moves horizontally, looking forward, then back.
        int travelX = 0;
        int travelZ = 0;
        for (int i = index; i + 1 < path.size(); i++) {
            BlockPos from = path.get(i);
            BlockPos to = path.get(i + 1);
            travelX = to.m_123341_() - from.m_123341_();
            travelZ = to.m_123343_() - from.m_123343_();
            if (travelX != 0 || travelZ != 0) break;
        }
        // A straight-down path never moves horizontally, so travel stays zero and so does the
        // lateral offset. All five columns then fall on the stand column: 25 entries, only 5
        // distinct.
        if (travelX == 0 && travelZ == 0) {
            for (int i = index; i > 0; i--) {
                BlockPos from = path.get(i - 1);
                BlockPos to = path.get(i);
                travelX = to.m_123341_() - from.m_123341_();
                travelZ = to.m_123343_() - from.m_123343_();
                if (travelX != 0 || travelZ != 0) break;
            }
        }
        // Lateral is travel turned a quarter turn in the horizontal plane: travel (1, 0) gives
        // lateral (0, 1).
        int lateralX = -travelZ;
        int lateralZ = travelX;
        int half = 2;
        ArrayList<BlockPos> cells = new ArrayList<>();
        // Output goes column by column, lateral -2 to 2, with five cells per column starting at
        // stand height. stepTreads depends on this layout.
        for (int lateral = -half; lateral <= half; lateral++) {
            BlockPos base = stand.m_7918_(lateralX * lateral, 0, lateralZ * lateral);
            for (int dy = 0; dy < ColonyConstants.TUNNEL_HEIGHT; dy++) {
                cells.add(base.m_6630_(dy));
            }
        }
        return cells;
    }

    /**
     * The cells just below each column of the tunnel section at {@code index},
     * one per column.
     */
    public static List<BlockPos> stepTreads(List<BlockPos> path, int index) {
        ArrayList<BlockPos> treads = new ArrayList<>();
        // Each column of the section holds five cells; the first one of each is at floor level.
        List<BlockPos> section = tunnelSection(path, index);
        // The step of 5 must match the bore height in tunnelSection. On a straight-down path this
        // returns the same position five times.
        for (int i = 0; i < section.size(); i += ColonyConstants.TUNNEL_HEIGHT) {
            treads.add(section.get(i).m_7495_());
        }
        return treads;
    }

    /**
     * Packed positions one and two blocks below every bore cell along the
     * path.
     */
    public static Set<Long> protectedDescentFloor(List<BlockPos> path) {
        // The set absorbs overlap between neighbouring sections and the repeats from straight-down
        // stretches.
        HashSet<Long> floor = new HashSet<>();
        for (int index = 0; index < path.size(); index++) {
            for (BlockPos bore : tunnelSection(path, index)) {
                floor.add(bore.m_7495_().m_121878_());
                floor.add(bore.m_6625_(2).m_121878_());
            }
        }
        return floor;
    }

    /**
     * Drains a nest: every bore and chamber cell holding water becomes air,
     * and water directly bordering that volume becomes dirt. Unloaded cells
     * are skipped.
     */
    public static void drainNest(ServerLevel level, List<BlockPos> path, List<BlockPos> chamberCells) {
        // path may be null, which drains the chamber only. chamberCells must not be null.
        HashSet<Long> volume = new HashSet<>();
        if (path != null) {
            for (int index = 0; index < path.size(); index++) {
                for (BlockPos bore : tunnelSection(path, index)) {
                    volume.add(bore.m_121878_());
                }
            }
        }
        for (BlockPos cell : chamberCells) {
            volume.add(cell.m_121878_());
        }
        // All water is cleared before sealing, so the seal pass only finds water outside the
        // volume. Cells inside the volume are skipped and never become dirt. Flag 3 updates
        // neighbours and sends the change to clients.
        for (long key : volume) {
            BlockPos pos = BlockPos.m_122022_(key);
            if (level.m_46749_(pos) && level.m_6425_(pos).m_205070_(FluidTags.f_13131_)) {
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            }
        }
        // Seal water bordering the drained volume with dirt.
        for (long key : volume) {
            BlockPos pos = BlockPos.m_122022_(key);
            if (!level.m_46749_(pos)) {
                continue;
            }
            for (Direction direction : Direction.values()) {
                BlockPos neighbor = pos.m_121945_(direction);
                if (volume.contains(neighbor.m_121878_())) {
                    continue;
                }
                if (level.m_46749_(neighbor) && level.m_6425_(neighbor).m_205070_(FluidTags.f_13131_)) {
                    level.m_7731_(neighbor, Blocks.f_50493_.m_49966_(), 3);
                }
            }
        }
    }

    /**
     * Scatters spoil blocks around the mouth, one block below it, within two
     * blocks horizontally. The mouth column itself is never touched.
     */
    public static void scatterSpoils(ServerLevel level, BlockPos mouth, RandomSource random) {
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                // ring is the Chebyshev distance. The 8 cells at ring 1 always get a try, while
                // each of the 16 cells at ring 2 does only with chance 0.45.
                int ring = Math.max(Math.abs(dx), Math.abs(dz));
                // Skip the mouth; the outer ring only gets spoil part of the time.
                if (ring == 0 || (ring == 2 && random.m_188501_() > 0.45F)) {
                    continue;
                }
                BlockPos target = new BlockPos(
                        mouth.m_123341_() + dx,
                        mouth.m_123342_() - 1,
                        mouth.m_123343_() + dz);
                if (!level.m_46749_(target)) continue;
                BlockState current = level.m_8055_(target);
                if (!current.m_60819_().m_76178_()) continue;
                // Air is filled only over a floor with collision; otherwise only tagged or listed blocks are replaced.
                if (current.m_60795_()) {
                    if (level.m_8055_(target.m_7495_()).m_60812_(level, target.m_7495_()).m_83281_()) {
                        continue;
                    }
                } else if (!current.m_204336_(BlockTags.f_144274_)
                        && !current.m_60713_(Blocks.f_50125_)) {
                    continue;
                }
                level.m_7731_(target, spoilBlock(random), 3);
            }
        }
    }

    private static BlockState spoilBlock(RandomSource random) {
        // Weighted pick: 45% coarse dirt, 30% dirt, 25% rooted dirt.
        float roll = random.m_188501_();
        if (roll < 0.45F) {
            return Blocks.f_50546_.m_49966_();
        }
        if (roll < 0.75F) {
            return Blocks.f_50493_.m_49966_();
        }
        return Blocks.f_152549_.m_49966_();
    }
}
