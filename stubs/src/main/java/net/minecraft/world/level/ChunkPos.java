// Plain stand-in for net.minecraft.world.level.ChunkPos (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    public final int f_45578_, f_45579_;

    public ChunkPos(int x, int z) { f_45578_ = x; f_45579_ = z; }
    public ChunkPos(BlockPos p) { this(p.m_123341_() >> 4, p.m_123343_() >> 4); }

    public static long asLong(int x, int z) { return x & 0xFFFFFFFFL | (z & 0xFFFFFFFFL) << 32; }
    public static long m_151388_(BlockPos p) { return asLong(p.m_123341_() >> 4, p.m_123343_() >> 4); }
    public static int m_45592_(long packed) { return (int) packed; }
    public static int m_45602_(long packed) { return (int) (packed >>> 32); }

    public long toLong() { return asLong(f_45578_, f_45579_); }

    @Override public boolean equals(Object o) { return o instanceof ChunkPos c && c.f_45578_ == f_45578_ && c.f_45579_ == f_45579_; }
    /**
     * Hashes the packed long here, unlike Minecraft, which mixes x and z with its own formula, so
     * hash-based iteration order differs.
     */
    @Override public int hashCode() { return Long.hashCode(toLong()); }
    @Override public String toString() { return "[" + f_45578_ + ", " + f_45579_ + "]"; }
}
