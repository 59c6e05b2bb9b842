// Plain stand-in for net.minecraft.nbt.ListTag (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    @Override public byte getId() { return 9; }

    /** Type id of the elements (0 while empty). */
    public int getElementType() { return list.isEmpty() ? 0 : list.get(0).getId(); }

    @Override public ListTag copy() {
        ListTag c = new ListTag();
        for (Tag t : list) c.list.add(t.copy());
        return c;
    }

    private void check(Tag t) {
        if (!list.isEmpty() && t.getId() != getElementType())
            throw new UnsupportedOperationException("Trying to add tag of type " + t.getId() + " to list of " + getElementType());
    }

    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    /**
     * With one element, set accepts any type here; Minecraft throws.
     */
    @Override public Tag set(int i, Tag t) { if (list.size() > 1) check(t); return list.set(i, t); }
    @Override public void add(int i, Tag t) { check(t); list.add(i, t); }
    @Override public Tag remove(int i) { return list.remove(i); }

    public CompoundTag m_128728_(int i) { return i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag(); }
    public String m_128778_(int i) { return i < size() && get(i) instanceof StringTag s ? s.getAsString() : ""; }
    /**
     * Any number converts here; Minecraft gives 0 unless it is a DoubleTag (getFloat: FloatTag).
     */
    public double getDouble(int i) { return i < size() && get(i) instanceof NumericTag n ? n.getAsDouble() : 0; }
    public float getFloat(int i) { return i < size() && get(i) instanceof NumericTag n ? n.getAsFloat() : 0; }

    @Override public String toString() { return NbtIo.toSnbt(this); }
}
