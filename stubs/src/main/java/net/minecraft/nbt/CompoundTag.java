// Plain stand-in for net.minecraft.nbt.CompoundTag (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import org.jetbrains.annotations.Nullable;

public class CompoundTag implements Tag {
    /**
     * The entries are kept in insertion order here, while Minecraft's CompoundTag keeps them in a
     * HashMap, so its key order is not insertion order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override public byte getId() { return 10; }

    @Override public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.tags.put(k, v.copy()));
        return c;
    }

    public @Nullable Tag m_128365_(String key, Tag value) { return tags.put(key, value); }
    public void m_128359_(String key, String value) { tags.put(key, StringTag.valueOf(value)); }
    public void m_128356_(String key, long value) { tags.put(key, LongTag.valueOf(value)); }
    public void m_128405_(String key, int value) { tags.put(key, IntTag.valueOf(value)); }
    public void m_128379_(String key, boolean value) { putByte(key, (byte) (value ? 1 : 0)); }
    public void putByte(String key, byte value) { tags.put(key, ByteTag.valueOf(value)); }
    public void m_128350_(String key, float value) { tags.put(key, FloatTag.valueOf(value)); }
    public void m_128347_(String key, double value) { tags.put(key, DoubleTag.valueOf(value)); }
    public void m_128388_(String key, long[] value) { tags.put(key, new LongArrayTag(value)); }
    public void putIntArray(String key, int[] value) { tags.put(key, new IntArrayTag(value)); }

    public void m_128362_(String key, UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        putIntArray(key, new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    public UUID m_128342_(String key) {
        int[] a = getIntArray(key);
        if (a.length != 4) throw new IllegalArgumentException("Not a UUID: " + key);
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    public boolean m_128403_(String key) { return tags.get(key) instanceof IntArrayTag t && t.getAsIntArray().length == 4; }

    private @Nullable NumericTag number(String key) { return tags.get(key) instanceof NumericTag n ? n : null; }

    public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.getAsString() : ""; }
    public long m_128454_(String key) { NumericTag n = number(key); return n == null ? 0 : n.getAsLong(); }
    public int m_128451_(String key) { NumericTag n = number(key); return n == null ? 0 : n.getAsInt(); }
    public byte getByte(String key) { NumericTag n = number(key); return n == null ? 0 : n.getAsByte(); }
    public boolean m_128471_(String key) { return getByte(key) != 0; }
    public float m_128457_(String key) { NumericTag n = number(key); return n == null ? 0 : n.getAsFloat(); }
    public double m_128459_(String key) { NumericTag n = number(key); return n == null ? 0 : n.getAsDouble(); }
    public long[] m_128467_(String key) { return tags.get(key) instanceof LongArrayTag t ? t.getAsLongArray() : new long[0]; }
    public int[] getIntArray(String key) { return tags.get(key) instanceof IntArrayTag t ? t.getAsIntArray() : new int[0]; }
    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    /** The list under the key when its elements have the given type (or it is empty); else a new empty list. */
    public ListTag m_128437_(String key, int elementType) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == elementType)) return l;
        return new ListTag();
    }

    public boolean m_128441_(String key) { return tags.containsKey(key); }
    /** True when the key holds a tag of the given type id (99 = any number). */
    public boolean contains(String key, int type) {
        Tag t = tags.get(key);
        return t != null && (t.getId() == type || type == 99 && t instanceof NumericTag);
    }
    public Set<String> m_128431_() { return tags.keySet(); }
    public @Nullable Tag m_128423_(String key) { return tags.get(key); }
    public void remove(String key) { tags.remove(key); }
    public boolean isEmpty() { return tags.isEmpty(); }
    public int size() { return tags.size(); }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
    @Override public String toString() { return NbtIo.toSnbt(this); }
}
