package com.elrerex.antmod.brain;

import com.elrerex.antmod.registry.ModBlocks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;

import org.jetbrains.annotations.Nullable;

/**
 * A quarry the colony carves out: an ellipsoid cavity around a centre, plus a stair corridor
 * from the anchor down (or up) to the cavity. The 3x3x3 cube around the anchor and the stair
 * treads are never part of the excavation volume.
 *
 * <p>The cavity count ({@link #required}) is computed lazily once; each completed mine is
 * reported via {@link #reportCleared()}, which flips {@link #isDone()} once
 * {@code cleared >= required}. {@link #finishIfExhausted} rechecks the whole volume and marks the
 * order done when nothing workable is left. {@link #workableFraction} estimates progress from a
 * random sample of the volume.</p>
 */
public final class QuarryOrder {

    private static final double CORRIDOR_RADIUS = 1.5D;
    private static final double CORRIDOR_HALF_HEIGHT = 1.5D;
    private static final double NEST_CORRIDOR_RADIUS = 1.5D;
    private static final double NEST_CORRIDOR_HALF_HEIGHT = 1.5D;

    private final int id;
    private final BlockPos anchor;
    private final BlockPos center;
    private final int radius;
    private final int halfHeight;
    private final Kind kind;
    private final double corridorRadius;
    private final double corridorHalfHeight;
    private boolean done;
    private int cleared;
    private int required = -1;
    @Nullable private List<BlockPos> volumeCache;
    @Nullable private List<BlockPos> stairCache;
    @Nullable private Set<Long> corridorCache;
    @Nullable private Set<Long> treadCache;

    public QuarryOrder(int id, BlockPos anchor, BlockPos center, int radius) {
        this(id, anchor, center, radius, Kind.FORAGE);
    }

    public QuarryOrder(int id, BlockPos anchor, BlockPos center, int radius, Kind kind) {
        this.id = id;
        this.anchor = anchor.m_7949_();
        this.center = center.m_7949_();
        this.radius = radius;
        // The vertical semi-axis is one less than the radius, but at least 2. Radius 5 gives 4,
        // and radius 2 or 1 gives 2. It is not saved; load recomputes it from Radius.
        this.halfHeight = Math.max(2, radius - 1);
        this.kind = kind;
        this.corridorRadius = kind.isNest() ? NEST_CORRIDOR_RADIUS : CORRIDOR_RADIUS;
        this.corridorHalfHeight = kind.isNest() ? NEST_CORRIDOR_HALF_HEIGHT : CORRIDOR_HALF_HEIGHT;
    }

    public int id() { return this.id; }
    public BlockPos getAnchor() { return this.anchor; }
    public BlockPos getCenter() { return this.center; }
    public int getRadius() { return this.radius; }
    public Kind kind() { return this.kind; }
    public boolean isDone() { return this.done; }
    public int cleared() { return this.cleared; }
    public int required() { return this.required; }

    /** True when the cell is part of the cavity or the connector corridor. */
    public boolean isInsideVolume(BlockPos pos) {
        // Treads and the anchor shell override both cavity and corridor. Keep these exclusions in
        // step with those in volume().
        if (insideProtectedShell(pos) || treadCells().contains(pos.m_121878_())) {
            return false;
        }
        return insideEllipsoid(pos) || isInsideCorridor(pos);
    }

    /** The 3x3x3 cube around the anchor is never excavated. */
    private boolean insideProtectedShell(BlockPos pos) {
        return Math.abs(pos.m_123341_() - this.anchor.m_123341_()) <= 1
            && Math.abs(pos.m_123342_() - this.anchor.m_123342_()) <= 1
            && Math.abs(pos.m_123343_() - this.anchor.m_123343_()) <= 1;
    }

    private boolean insideEllipsoid(BlockPos pos) {
        // Each offset is divided by its semi-axis. With radius 4 and halfHeight 3, offset (4,0,0)
        // sums to 1.0 and is inside. Offset (3,2,0) sums to 0.5625 + 0.444 = 1.007 and is outside.
        double dx = (double) (pos.m_123341_() - this.center.m_123341_()) / this.radius;
        double dy = (double) (pos.m_123342_() - this.center.m_123342_()) / this.halfHeight;
        double dz = (double) (pos.m_123343_() - this.center.m_123343_()) / this.radius;
        return dx * dx + dy * dy + dz * dz <= 1.0;
    }

    /** True inside the connector corridor from the anchor to the cavity centre. */
    public boolean isInsideCorridor(BlockPos pos) {
        return corridorCells().contains(pos.m_121878_());
    }

    /** True only in the narrow connector path, not in the open cavity. */
    public boolean isInConnectorCorridor(BlockPos pos) {
        // Corridor cells that also lie in the ellipsoid count as cavity here, not as connector.
        return isInsideCorridor(pos) && !insideEllipsoid(pos);
    }

    /**
     * The corridor path: a staircase from the anchor to the centre. Vertical distance beyond the
     * horizontal run is spent first on a zigzag; the horizontal run then steps vertically as it
     * goes, and any vertical distance left over is finished with a diagonal zigzag. Built lazily
     * and cached.
     */
    private List<BlockPos> stairSteps() {
        List<BlockPos> cached = this.stairCache;
        if (cached != null) {
            return cached;
        }
        List<BlockPos> out = new ArrayList<>();
        BlockPos cur = this.anchor;
        // The anchor is the first step. The shell covers only its lower two column layers, so the
        // layer two above the anchor is still dug.
        out.add(cur);
        int dy = Math.abs(this.center.m_123342_() - cur.m_123342_());
        // signY is 0 when anchor and centre are level; then dy is 0 and no step moves vertically.
        int signY = Integer.signum(this.center.m_123342_() - cur.m_123342_());
        // Vertical distance the horizontal run can't absorb is descended on a side-to-side zigzag.
        int lead = Math.abs(this.center.m_123341_() - cur.m_123341_()) + Math.abs(this.center.m_123343_() - cur.m_123343_());
        // extra is zero or negative when the horizontal run can absorb all descent, and then the
        // zigzag is skipped. For example, anchor (0,0,0) and centre (2,-5,0) give dy 5, lead 2 and
        // extra 3.
        int extra = dy - lead;
        for (int i = 0; i < extra; i++) {
            // x alternates +1/-1, so after an odd count the path ends one block over in x. That is
            // why the run below re-measures from cur. In the example this gives (1,-1,0),
            // (0,-2,0), (1,-3,0), leaving dy 2.
            int sx = i % 2 == 0 ? 1 : -1;
            cur = cur.m_7918_(sx, signY, 0);
            out.add(cur);
            dy--;
        }
        int signX = Integer.signum(this.center.m_123341_() - cur.m_123341_());
        int signZ = Integer.signum(this.center.m_123343_() - cur.m_123343_());
        int dx = Math.abs(this.center.m_123341_() - cur.m_123341_());
        int dz = Math.abs(this.center.m_123343_() - cur.m_123343_());
        while (dx > 0 || dz > 0) {
            // The larger remaining axis moves first, with ties going to x. Each horizontal move
            // also takes one vertical step while any remain. In the example, one x step reaches
            // (2,-4,0) and leaves dy 1.
            if (dx >= dz && dx > 0) {
                cur = cur.m_7918_(signX, 0, 0);
                dx--;
            } else if (dz > 0) {
                cur = cur.m_7918_(0, 0, signZ);
                dz--;
            }
            if (dy > 0) {
                cur = cur.m_6630_(signY);
                dy--;
            }
            out.add(cur);
        }
        // Descent is left over only when the run was shorter than the remaining dy, such as after
        // an odd zigzag shifted x toward the centre. In the example, this step ends at (3,-5,0).
        while (dy > 0) {
            cur = cur.m_7918_(1, signY, 0);
            out.add(cur);
            dy--;
            // The back-step is skipped after the final descent, so the path ends on a vertical
            // move.
            if (dy <= 0) { continue; }
            cur = cur.m_7918_(-1, 0, 1);
            out.add(cur);
        }
        this.stairCache = out;
        return out;
    }

    /** A 3x3 column, three blocks high, on each stair step. */
    private Set<Long> corridorCells() {
        Set<Long> cached = this.corridorCache;
        if (cached != null) {
            return cached;
        }
        Set<Long> set = new HashSet<>();
        for (BlockPos step : stairSteps()) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // The column starts at the step cell and rises two above it, so the floor
                    // under each step is never in it.
                    for (int dy = 0; dy <= 2; dy++) {
                        set.add(step.m_7918_(dx, dy, dz).m_121878_());
                    }
                }
            }
        }
        this.corridorCache = set;
        return set;
    }

    /** Floor cells under and around each step that are not steps themselves; left in place as treads. */
    private Set<Long> treadCells() {
        Set<Long> cached = this.treadCache;
        if (cached != null) {
            return cached;
        }
        List<BlockPos> steps = stairSteps();
        Set<Long> stepCells = new HashSet<>();
        for (BlockPos step : steps) {
            stepCells.add(step.m_121878_());
        }
        // Neighbouring step columns overlap the floor under a step, so these cells are subtracted
        // from the volume later. A floor cell that is itself a step stays dug, keeping that step's
        // walking space open.
        Set<Long> treads = new HashSet<>();
        for (BlockPos step : steps) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    long floor = step.m_7918_(dx, -1, dz).m_121878_();
                    if (!stepCells.contains(floor)) {
                        treads.add(floor);
                    }
                }
            }
        }
        this.treadCache = treads;
        return treads;
    }

    public boolean isStairTread(BlockPos pos) {
        return treadCells().contains(pos.m_121878_());
    }

    /** All cells to excavate: cavity and corridor, minus the anchor shell and the treads. Cached. */
    public List<BlockPos> volume() {
        List<BlockPos> cached = this.volumeCache;
        if (cached != null) {
            return cached;
        }
        List<BlockPos> out = new ArrayList<>();
        Set<Long> treads = treadCells();
        // seen removes duplicates across both passes by long key, so cells in both cavity and
        // corridor are listed once.
        Set<Long> seen = new HashSet<>();
        // This scans the ellipsoid's bounding box of (2r+1) x (2h+1) x (2r+1) cells. For radius 5
        // that is 11 x 9 x 11 = 1089 candidates.
        for (int x = this.center.m_123341_() - this.radius; x <= this.center.m_123341_() + this.radius; x++) {
            for (int y = this.center.m_123342_() - this.halfHeight; y <= this.center.m_123342_() + this.halfHeight; y++) {
                for (int z = this.center.m_123343_() - this.radius; z <= this.center.m_123343_() + this.radius; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (insideEllipsoid(pos) && !insideProtectedShell(pos)
                        && !treads.contains(pos.m_121878_()) && seen.add(pos.m_121878_())) {
                        out.add(pos);
                    }
                }
            }
        }
        // Corridor cells are appended after all cavity cells, in hash-set order rather than path
        // order.
        for (long key : corridorCells()) {
            if (!insideProtectedShell(BlockPos.m_122022_(key)) && !treads.contains(key) && seen.add(key)) {
                out.add(BlockPos.m_122022_(key));
            }
        }
        // The result is cached for the order's lifetime. The shape depends only on anchor, centre
        // and radius, which are final.
        this.volumeCache = out;
        return out;
    }

    /** Fraction of a random sample of up to 48 volume cells that are currently workable. */
    public float workableFraction(ServerLevel level) {
        return workableFraction(level, null);
    }

    public float workableFraction(ServerLevel level, @Nullable ColonyIntelligenceBrain brain) {
        List<BlockPos> cells = volume();
        if (cells.isEmpty()) {
            return 0.0F;
        }
        RandomSource random = level.f_46441_;
        // Draws are made with replacement, so a cell can be tested twice. A 10-cell volume gets 10
        // draws, not each cell once. For example, 12 workable out of 48 gives 0.25.
        int samples = Math.min(48, cells.size());
        int workable = 0;
        for (int i = 0; i < samples; i++) {
            BlockPos pos = cells.get(random.m_188503_(cells.size()));
            if (ExcavationHelper.isWorkable(level, this, pos, brain)) {
                workable++;
            }
        }
        return (float) workable / samples;
    }

    /** Counts the cells still to clear once and caches the result; marks the order done if none. */
    public int computeRequired(ServerLevel level) {
        return computeRequired(level, null);
    }

    public int computeRequired(ServerLevel level, @Nullable ColonyIntelligenceBrain brain) {
        // -1 means not yet counted. Once set, the count is never recomputed even if blocks change,
        // and load restores it from Required.
        if (this.required >= 0) {
            return this.required;
        }
        int count = 0;
        for (BlockPos pos : volume()) {
            // Fortified ant blocks count even when isWorkable rejects them.
            if (ExcavationHelper.isWorkable(level, this, pos, brain) || isQueenShellCell(level, pos)) {
                count++;
            }
        }
        this.required = count;
        // An empty count completes the order here, since reportCleared ignores a required value of
        // 0.
        if (this.required == 0) {
            this.done = true;
        }
        return this.required;
    }

    /** Records one cleared cell and marks the order done once the required count is reached. */
    public void reportCleared() {
        this.cleared++;
        // Until computeRequired runs, required is -1 and clears only accumulate. cleared is not
        // capped and can pass required.
        if (this.required > 0 && this.cleared >= this.required) {
            this.done = true;
        }
    }

    /** Marks the order done when no cell in the volume is left to clear. */
    public boolean finishIfExhausted(ServerLevel level) {
        return finishIfExhausted(level, null);
    }

    public boolean finishIfExhausted(ServerLevel level, @Nullable ColonyIntelligenceBrain brain) {
        // Once done, an order stays done and the volume is not rescanned.
        if (this.done) { return true; }
        // The scan stops at the first cell still to clear, so a full pass happens only when
        // nothing is left.
        for (BlockPos pos : volume()) {
            if (ExcavationHelper.isWorkable(level, this, pos, brain) || isQueenShellCell(level, pos)) {
                return false;
            }
        }
        this.done = true;
        return true;
    }

    /** Loaded fortified ant blocks in the volume still count as cells to clear. */
    private boolean isQueenShellCell(ServerLevel level, BlockPos pos) {
        // Unloaded cells never count here.
        return level.m_46749_(pos)
            && level.m_8055_(pos).m_60713_(ModBlocks.FORTIFIED_ANT_BLOCK.get());
    }

    public CompoundTag save() {
        // Only identity, shape inputs and progress are stored. halfHeight, corridor sizes and all
        // caches are rebuilt from Radius and Kind.
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("Id", this.id);
        tag.m_128356_("Anchor", this.anchor.m_121878_());
        tag.m_128356_("Center", this.center.m_121878_());
        tag.m_128405_("Radius", this.radius);
        tag.m_128359_("Kind", this.kind.name());
        tag.m_128405_("Cleared", this.cleared);
        // -1 is stored as is, so a loaded order that was never counted still counts lazily.
        tag.m_128405_("Required", this.required);
        tag.m_128379_("Done", this.done);
        return tag;
    }

    public static QuarryOrder load(CompoundTag tag) {
        QuarryOrder order = new QuarryOrder(tag.m_128451_("Id"),
            BlockPos.m_122022_(tag.m_128454_("Anchor")), BlockPos.m_122022_(tag.m_128454_("Center")),
            tag.m_128451_("Radius"), Kind.byName(tag.m_128461_("Kind")));
        order.cleared = tag.m_128451_("Cleared");
        order.required = tag.m_128451_("Required");
        order.done = tag.m_128471_("Done");
        return order;
    }

    /**
     * What a quarry is for. Every kind except FORAGE is a nest. Persisted by {@link #name()};
     * unknown names load as FORAGE.
     */
    public enum Kind {
        FORAGE("foraging ground"),
        NURSERY("nursery"),
        LARDER("larder"),
        REST("rest chamber"),
        DEEP("deep chamber"),
        MIDDEN("midden");

        private final String displayName;
        Kind(String displayName) {
            this.displayName = displayName;
        }
        public String displayName() {
            return this.displayName;
        }

        public boolean isNest() {
            return this != FORAGE;
        }

        /**
         * This is an exact, case-sensitive match on the constant name. Renaming a constant turns
         * saved orders of that kind into FORAGE.
         */
        public static Kind byName(String name) {
            for (Kind kind : values()) {
                if (kind.name().equals(name)) {
                    return kind;
                }
            }
            return FORAGE;
        }
    }
}
