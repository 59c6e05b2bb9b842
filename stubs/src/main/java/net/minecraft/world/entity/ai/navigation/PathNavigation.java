// Plain stand-in for net.minecraft.world.entity.ai.navigation.PathNavigation (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.entity.ai.navigation;

import it.unimi.dsi.fastutil.longs.Long2ByteOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/**
 * Navigation over block cells where the mob's box fits and has footing (water counts, at a cost): a bounded A*
 * (level, diagonal, one block up, up to three down) to the target cell or the reachable cell nearest to it; the
 * mob is steered straight from cell to cell by its move control (which hops up blocks), gravity does the rest.
 * moveTo is false when the target is out of range or not loaded, or no step toward it is possible at all.
 * A navigation that climbs walls (the climber's) also moves straight up and down, and along walls, where a
 * solid block stands beside the cell; it lifts the mob up a wall at 0.2 blocks a tick and holds it there, while
 * a wall stands beside the cell it is in or the cell it heads for.
 * Less than half a block of progress in 40 ticks marks it stuck; still none 40 ticks later ends it.
 */
public abstract class PathNavigation {
    private static final double MAX_RANGE = 256.0D;
    private static final int BUDGET = 1200;
    private static final int[][] DIRS = {{0, -1}, {1, 0}, {0, 1}, {-1, 0}, {1, -1}, {1, 1}, {-1, 1}, {-1, -1}};

    private record Node(int x, int y, int z, int g, int f, @Nullable Node parent) { }

    protected final Mob mob;
    protected final Level level;
    private final Long2ByteOpenHashMap cells = new Long2ByteOpenHashMap();
    private double targetX, targetY, targetZ, speed;
    private boolean active, partial;
    @Nullable
    private Entity follow;
    private List<BlockPos> path = List.of();
    private int index;
    private boolean stuck;
    private int checkTicks;
    private double lastX, lastY, lastZ;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean m_26519_(double x, double y, double z, double speed) {
        return start(x, y, z, null, speed);
    }

    public boolean m_5624_(Entity entity, double speed) {
        return !entity.m_213877_() && start(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity, speed);
    }

    private boolean start(double x, double y, double z, @Nullable Entity entity, double speed) {
        this.speed = speed;
        double dx = x - targetX, dy = y - targetY, dz = z - targetZ;
        if (active && entity == follow && dx * dx + dy * dy + dz * dz < 1.0D) return true;
        if (mob.m_20275_(x, y, z) > MAX_RANGE * MAX_RANGE || !level.m_46749_(BlockPos.m_274561_(x, y, z)) || !plan(x, y, z, entity)) {
            return false;
        }
        follow = entity;
        active = true;
        stuck = false;
        checkTicks = 0;
        lastX = mob.m_20185_();
        lastY = mob.m_20186_();
        lastZ = mob.m_20189_();
        return true;
    }

    /** Finds a path toward the point; false (nothing changed) when not even one step toward it is possible. */
    private boolean plan(double x, double y, double z, @Nullable Entity entity) {
        List<BlockPos> found = search(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z));
        if (found == null && !arrived(x, y, z, entity)) return false;
        path = found == null ? List.of() : found;
        index = 0;
        targetX = x;
        targetY = y;
        targetZ = z;
        return true;
    }

    public boolean m_26571_() {
        return !active;
    }

    public boolean m_26577_() {
        return stuck;
    }

    public void m_26573_() {
        active = false;
        follow = null;
    }

    public void m_7008_(boolean canFloat) {
    }

    public void tick() {
        if (!active) return;
        if (follow != null) {
            if (follow.m_213877_()) {
                m_26573_();
                return;
            }
            double dx = follow.m_20185_() - targetX, dz = follow.m_20189_() - targetZ;
            if (mob.f_19797_ % 10 == 0 && dx * dx + dz * dz > 2.25D) plan(follow.m_20185_(), follow.m_20186_(), follow.m_20189_(), follow);
        }
        if (arrived(targetX, targetY, targetZ, follow)) {
            m_26573_();
            return;
        }
        while (index < path.size() && atCell(path.get(index))) index++;
        if (index < path.size()) {
            BlockPos cell = path.get(index);
            mob.getMoveControl().setWantedPosition(cell.m_123341_() + 0.5D, cell.m_123342_(), cell.m_123343_() + 0.5D, speed);
            BlockPos at = mob.m_20183_();
            int up = cell.m_123342_() - at.m_123342_();
            if (climbsWalls() && (up > 0 || up == 0 && !mob.m_20096_())
                    && (wall(at.m_123341_(), at.m_123342_(), at.m_123343_()) || wall(cell.m_123341_(), cell.m_123342_(), cell.m_123343_()))) {
                Vec3 motion = mob.m_20184_();
                mob.m_20334_(motion.f_82479_, up > 0 ? 0.2D : Math.max(0.0D, motion.f_82480_), motion.f_82481_);
            }
        } else if (partial) {
            m_26573_();
            return;
        } else {
            mob.getMoveControl().setWantedPosition(targetX, targetY, targetZ, speed);
        }
        if (++checkTicks >= 40) {
            checkTicks = 0;
            double mx = mob.m_20185_() - lastX, my = mob.m_20186_() - lastY, mz = mob.m_20189_() - lastZ;
            lastX = mob.m_20185_();
            lastY = mob.m_20186_();
            lastZ = mob.m_20189_();
            if (mx * mx + my * my + mz * mz >= 0.25D) {
                stuck = false;
            } else if (stuck) {
                m_26573_();
            } else {
                stuck = true;
            }
        }
    }

    private boolean isWater(int x, int y, int z) {
        return level.m_6425_(new BlockPos(x, y, z)).m_205070_(FluidTags.f_13131_);
    }

    /** Water beside the cell, at its level or one below (cached). */
    private boolean waterBorder(int x, int y, int z) {
        long k = key(x, y, z);
        byte b = cells.get(k);
        if ((b & 16) == 0) {
            boolean found = false;
            for (int i = 0; i < 18 && !found; i++) found = isWater(x + i % 3 - 1, y - i / 9, z + i / 3 % 3 - 1);
            b = (byte) (cells.get(k) | (found ? 48 : 16));
            cells.put(k, b);
        }
        return (b & 32) != 0;
    }

    /** True for the climber's navigation. */
    protected boolean climbsWalls() {
        return false;
    }

    /** A block beside the cell has a collision shape. */
    private boolean wall(int x, int y, int z) {
        for (int d = 0; d < 4; d++) {
            BlockPos side = new BlockPos(x + DIRS[d][0], y, z + DIRS[d][1]);
            if (!level.m_8055_(side).m_60812_(level, side).m_83281_()) return true;
        }
        return false;
    }

    private boolean arrived(double x, double y, double z, @Nullable Entity entity) {
        double dx = x - mob.m_20185_(), dz = z - mob.m_20189_();
        double reach = entity != null ? (mob.m_20205_() + entity.m_20205_()) * 0.5D + 0.25D : Math.max(0.5D, mob.m_20205_() * 0.5D);
        return dx * dx + dz * dz < reach * reach && Math.abs(y - mob.m_20186_()) < Math.max(2.0D, mob.m_20206_());
    }

    private boolean atCell(BlockPos cell) {
        double dx = cell.m_123341_() + 0.5D - mob.m_20185_(), dz = cell.m_123343_() + 0.5D - mob.m_20189_();
        double dy = mob.m_20186_() - cell.m_123342_();
        return dx * dx + dz * dz < 0.16D && dy > -0.5D && dy < 1.5D;
    }

    /** A* from the mob's cell; the cells up to the goal (or the nearest reached cell), or null if that is the start. */
    @Nullable
    private List<BlockPos> search(int gx, int gy, int gz) {
        cells.clear();
        BlockPos s = mob.m_20183_();
        Node first = new Node(s.m_123341_(), s.m_123342_(), s.m_123343_(), 0, h(s.m_123341_(), s.m_123342_(), s.m_123343_(), gx, gy, gz), null);
        PriorityQueue<Node> open = new PriorityQueue<>(Comparator.comparingInt(Node::f));
        Long2IntOpenHashMap best = new Long2IntOpenHashMap();
        best.defaultReturnValue(Integer.MAX_VALUE);
        open.add(first);
        best.put(key(first.x, first.y, first.z), 0);
        Node closest = first;
        for (int expanded = 0; expanded < BUDGET && !open.isEmpty(); expanded++) {
            Node node = open.poll();
            if (node.g > best.get(key(node.x, node.y, node.z))) continue;
            if (node.f - node.g < closest.f - closest.g) closest = node;
            if (node.f == node.g) break;
            for (int d = 0; d < DIRS.length; d++) {
                int nx = node.x + DIRS[d][0], nz = node.z + DIRS[d][1], y = node.y;
                if (d >= 4 && !(fits(nx, y, node.z) && fits(node.x, y, nz))) continue;
                int ny = Integer.MIN_VALUE, cost = d < 4 ? 10 : 14;
                if (standable(nx, y, nz)) {
                    ny = y;
                } else if (d < 4 && fits(node.x, y + 1, node.z) && standable(nx, y + 1, nz)) {
                    ny = y + 1;
                    cost += 10;
                } else if (fits(nx, y, nz)) {
                    for (int drop = 1; drop <= 3; drop++) {
                        if (standable(nx, y - drop, nz)) {
                            ny = y - drop;
                            cost += 10 * drop;
                            break;
                        }
                        if (!fits(nx, y - drop, nz)) break;
                    }
                }
                if (ny != Integer.MIN_VALUE) step(open, best, node, nx, ny, nz, cost, gx, gy, gz);
            }
            for (int dy = -1; climbsWalls() && dy <= 1; dy += 2) {
                if (standable(node.x, node.y + dy, node.z)) step(open, best, node, node.x, node.y + dy, node.z, 10, gx, gy, gz);
            }
        }
        partial = closest.f > closest.g;
        if (closest == first) return null;
        List<BlockPos> cellsOnPath = new ArrayList<>();
        for (Node node = closest; node != first; node = node.parent) cellsOnPath.add(0, new BlockPos(node.x, node.y, node.z));
        return cellsOnPath;
    }

    private void step(PriorityQueue<Node> open, Long2IntOpenHashMap best, Node node, int nx, int ny, int nz, int cost, int gx, int gy, int gz) {
        BlockPathTypes type = isWater(nx, ny, nz) ? BlockPathTypes.WATER : waterBorder(nx, ny, nz) ? BlockPathTypes.WATER_BORDER : null;
        float malus = type == null ? 0.0F : mob.getPathfindingMalus(type);
        if (malus < 0.0F) return;
        cost += Math.round(malus * 10.0F);
        int g = node.g + cost;
        long k = key(nx, ny, nz);
        if (g < best.get(k)) {
            best.put(k, g);
            open.add(new Node(nx, ny, nz, g, g + h(nx, ny, nz, gx, gy, gz), node));
        }
    }

    private static int h(int x, int y, int z, int gx, int gy, int gz) {
        int dx = Math.abs(x - gx), dz = Math.abs(z - gz);
        return 10 * Math.max(dx, dz) + 4 * Math.min(dx, dz) + 10 * Math.abs(y - gy);
    }

    private static long key(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (y & 0xFFFL);
    }

    private boolean fits(int x, int y, int z) {
        long k = key(x, y, z);
        byte b = cells.get(k);
        if ((b & 1) == 0) {
            b |= mob.fitsAt(x + 0.5D, y, z + 0.5D) ? 3 : 1;
            cells.put(k, b);
        }
        return (b & 2) != 0;
    }

    /** The mob fits here, stands on something (or swims, or clings to a wall if it climbs), and no lava is at its feet or below. */
    private boolean standable(int x, int y, int z) {
        long k = key(x, y, z);
        byte b = cells.get(k);
        if ((b & 4) == 0) {
            boolean ok = fits(x, y, z);
            if (ok) {
                FluidState feet = level.m_6425_(new BlockPos(x, y, z));
                ok = !feet.m_205070_(FluidTags.f_13132_) && !level.m_6425_(new BlockPos(x, y - 1, z)).m_205070_(FluidTags.f_13132_)
                        && (feet.m_205070_(FluidTags.f_13131_) || !mob.fitsAt(x + 0.5D, y - 0.25D, z + 0.5D) || climbsWalls() && wall(x, y, z));
            }
            b = (byte) (cells.get(k) | (ok ? 12 : 4));
            cells.put(k, b);
        }
        return (b & 8) != 0;
    }
}
