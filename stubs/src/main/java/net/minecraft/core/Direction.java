// Plain stand-in for net.minecraft.core.Direction (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import org.jetbrains.annotations.Nullable;

public enum Direction {
    DOWN(0, -1, 0, Axis.Y), UP(0, 1, 0, Axis.Y), NORTH(0, 0, -1, Axis.Z),
    SOUTH(0, 0, 1, Axis.Z), WEST(-1, 0, 0, Axis.X), EAST(1, 0, 0, Axis.X);

    private final int dx, dy, dz;
    private final Axis axis;

    Direction(int dx, int dy, int dz, Axis axis) { this.dx = dx; this.dy = dy; this.dz = dz; this.axis = axis; }

    public Axis m_122434_() { return axis; }
    public int m_122429_() { return dx; }
    public int getStepY() { return dy; }
    public int m_122431_() { return dz; }
    public String m_122433_() { return name().toLowerCase(java.util.Locale.ROOT); }

    public Direction m_122424_() {
        return switch (this) {
            case DOWN -> UP; case UP -> DOWN; case NORTH -> SOUTH;
            case SOUTH -> NORTH; case WEST -> EAST; case EAST -> WEST;
        };
    }

    public Direction m_122427_() {
        return switch (this) {
            case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH;
            default -> throw new IllegalStateException("No clockwise turn of " + this);
        };
    }

    public Direction m_122428_() { return m_122427_().m_122424_(); }

    public static @Nullable Direction m_122402_(@Nullable String name) {
        for (Direction d : values()) if (d.m_122433_().equals(name)) return d;
        return null;
    }

    public static Direction m_122366_(double x, double y, double z) {
        Direction best = NORTH;
        double bestDot = Float.MIN_VALUE;
        for (Direction d : values()) {
            double dot = x * d.dx + y * d.dy + z * d.dz;
            if (dot > bestDot) { bestDot = dot; best = d; }
        }
        return best;
    }

    public enum Axis {
        X, Y, Z;

        public boolean m_122479_() { return this != Y; }
    }

    public enum Plane implements Iterable<Direction> {
        /**
         * Only HORIZONTAL exists in this stub, while Minecraft's Plane also has VERTICAL (UP and
         * DOWN); the horizontal order north, east, south, west matches Minecraft's.
         */
        HORIZONTAL(List.of(NORTH, EAST, SOUTH, WEST));

        private final List<Direction> faces;

        Plane(List<Direction> faces) { this.faces = faces; }

        @Override public Iterator<Direction> iterator() { return faces.iterator(); }
    }
}
