// Plain stand-in for net.minecraft.nbt.LongArrayTag (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * Not a List, unlike Minecraft's LongArrayTag, a list of LongTag.
 */
public final class LongArrayTag implements Tag {
    private final long[] value;

    public LongArrayTag(long[] value) { this.value = value; }

    public long[] getAsLongArray() { return value; }

    @Override public byte getId() { return 12; }
    @Override public Tag copy() { return new LongArrayTag(value.clone()); }
    @Override public boolean equals(Object o) { return o instanceof LongArrayTag t && Arrays.equals(t.value, value); }
    @Override public int hashCode() { return Arrays.hashCode(value); }
    @Override public String toString() { return NbtIo.toSnbt(this); }
}
