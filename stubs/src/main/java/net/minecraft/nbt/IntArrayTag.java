// Plain stand-in for net.minecraft.nbt.IntArrayTag (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * Not a List, unlike Minecraft's IntArrayTag, a list of IntTag.
 */
public final class IntArrayTag implements Tag {
    private final int[] value;

    public IntArrayTag(int[] value) { this.value = value; }

    public int[] getAsIntArray() { return value; }

    @Override public byte getId() { return 11; }
    @Override public Tag copy() { return new IntArrayTag(value.clone()); }
    @Override public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(t.value, value); }
    @Override public int hashCode() { return Arrays.hashCode(value); }
    @Override public String toString() { return NbtIo.toSnbt(this); }
}
