package com.elrerex.antmod.brain;

import com.elrerex.antmod.block.FrassWallBlock;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;

/**
 * A group build order for {@link com.elrerex.antmod.block.FrassWallBlock}: a column-aligned grid of
 * cells to fill, dispensed to the colony one frass ball at a time.
 *
 * <p>Cells are stored origin-major (all heights of {@code along = 0} first), so the nearest unfinished
 * cell tends to be in the column the builder is already working on.
 *
 * <p>Cells are re-checked against the live world every time one is dispensed, so blocks placed on the
 * grid by other systems are skipped rather than overwritten.
 */
public final class FrassOrder {
    public enum Shape {
        WALL,
        BARRICADE,
        BRIDGE
    }

    private final Shape shape;
    /** Column base: lowest cell of the first column. */
    private final BlockPos origin;
    /** Direction cells advance along the line. */
    private final Direction line;
    private final int length;
    private final int height;

    /** Position stream, {@code index = along * height + y}. */
    private final List<BlockPos> cells = new ArrayList<>();
    /**
     * Index-aligned with cells and saved as the Placed bitset, so changing the cell order would
     * misread saved orders.
     */
    private final boolean[] placed;

    public FrassOrder(Shape shape, BlockPos origin, Direction line, int length, int height) {
        this.shape = shape;
        this.origin = origin.m_7949_();
        this.line = line;
        this.length = length;
        this.height = height;
        // Outer loop over along, inner over y, giving the documented index order; e.g. length 4,
        // height 3 puts along 2, y 1 at index 7. A length or height of 0 leaves no cells, and such
        // an order reports complete at once.
        for (int a = 0; a < length; a++) {
            for (int y = 0; y < height; y++) {
                cells.add(this.origin.m_5484_(line, a).m_6630_(y));
            }
        }
        this.placed = new boolean[cells.size()];
    }

    public Shape shape() {
        return shape;
    }

    public BlockPos origin() {
        return origin;
    }

    public int length() {
        return length;
    }

    public int height() {
        return height;
    }

    public boolean isComplete() {
        for (boolean done : placed) {
            if (!done) {
                return false;
            }
        }
        return true;
    }

    /** The next cell to build: the nearest not-done cell that can currently take frass. */
    @Nullable
    public BlockPos nextBuildCell(ServerLevel level, BlockPos from) {
        // Convenience form with nothing forbidden.
        return nextBuildCell(level, from, cell -> false);
    }

    /**
     * The nearest next-cell the colony may still claim: skips cells {@link #reportPlaced reported}
     * done and cells in unloaded chunks. Cells rejected by {@code forbidden} are marked done, as are
     * cells that can't take frass because a non-replaceable block already fills them.
     */
    @Nullable
    public BlockPos nextBuildCell(ServerLevel level, BlockPos from, Predicate<BlockPos> forbidden) {
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (int i = 0; i < cells.size(); i++) {
            if (placed[i]) {
                continue;
            }
            BlockPos pos = cells.get(i);
            // Forbidden cells are marked done for good, so an order can complete without those
            // cells ever being built.
            if (forbidden.test(pos)) {
                placed[i] = true;
                continue;
            }
            // Cells in unloaded chunks stay not-done and are reconsidered on a later call.
            if (!level.m_46749_(pos)) {
                continue;
            }
            if (!FrassWallBlock.canPlaceAt(level, pos)) {
                // A non-replaceable block already occupying the cell counts as done;
                // a replaceable one is left to be retried later.
                if (!level.m_8055_(pos).m_247087_()) {
                    placed[i] = true;
                }
                continue;
            }
            double d = from.m_123331_(pos);
            // Strict comparison keeps the earliest cell in stream order when two are equally near.
            if (d < bestDist) {
                bestDist = d;
                best = pos;
            }
        }
        return best;
    }

    /** Called when a builder finished a cell. Returns {@code true} when the whole order is done. */
    public boolean reportPlaced(BlockPos pos) {
        for (int i = 0; i < cells.size(); i++) {
            // Only the first not-done match is marked; a position off the grid or already done
            // changes nothing, but completion is still reported.
            if (!placed[i] && cells.get(i).equals(pos)) {
                placed[i] = true;
                break;
            }
        }
        return isComplete();
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Shape", shape.name());
        tag.m_128356_("Origin", origin.m_121878_());
        tag.m_128359_("Line", line.m_122433_());
        tag.m_128405_("Length", length);
        tag.m_128405_("Height", height);
        // One bit per cell, 64 per long, rounded up: 130 cells need 3 longs, and cell 70 is bit 6
        // of word 1.
        long[] bits = new long[(placed.length + 63) / 64];
        for (int i = 0; i < placed.length; i++) {
            if (placed[i]) {
                bits[i >> 6] |= 1L << (i & 63);
            }
        }
        tag.m_128388_("Placed", bits);
        return tag;
    }

    public static FrassOrder load(CompoundTag tag) {
        BlockPos origin = BlockPos.m_122022_(tag.m_128454_("Origin"));
        // Unknown or missing shape names fall back to BARRICADE.
        Shape shape = Shape.BARRICADE;
        String shapeName = tag.m_128461_("Shape");
        for (Shape s : Shape.values()) {
            if (s.name().equals(shapeName)) {
                shape = s;
                break;
            }
        }
        Direction line = Direction.NORTH;
        String lineName = tag.m_128461_("Line");
        // Only horizontal directions are matched; any other saved value loads as NORTH.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            if (d.m_122433_().equals(lineName)) {
                line = d;
                break;
            }
        }
        // Negative sizes are clamped to 0 so the grid and flag array can still be built.
        FrassOrder order = new FrassOrder(shape, origin, line,
                Math.max(0, tag.m_128451_("Length")), Math.max(0, tag.m_128451_("Height")));
        long[] bits = tag.m_128467_("Placed");
        // A shorter bitset leaves the remaining cells not done; extra words are ignored.
        for (int i = 0; i < order.placed.length && (i >> 6) < bits.length; i++) {
            order.placed[i] = (bits[i >> 6] & (1L << (i & 63))) != 0;
        }
        return order;
    }
}
