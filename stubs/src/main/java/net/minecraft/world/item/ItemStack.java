// Plain stand-in for net.minecraft.world.item.ItemStack (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ItemLike;
import org.jetbrains.annotations.Nullable;

/** A count of one item; empty when its item is AIR (or none) or its count is 0 or less. */
public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null, 0);
    @Nullable private final Item item;
    private int count;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(@Nullable ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    public boolean m_41619_() { return this == f_41583_ || item == null || item == Items.AIR || count <= 0; }

    /** Plain: the item, AIR when empty. */
    public Item getItem() { return m_41619_() ? Items.AIR : item; }

    public int m_41613_() { return m_41619_() ? 0 : count; }

    public void m_41764_(int count) {
        if (this != f_41583_) this.count = count;
    }

    public void m_41774_(int amount) { m_41764_(count - amount); }

    /** Plain: takes up to amount items off into a new stack. */
    public ItemStack split(int amount) {
        ItemStack taken = m_255036_(Math.min(amount, m_41613_()));
        m_41774_(taken.m_41613_());
        return taken;
    }

    public ItemStack m_41777_() { return m_255036_(count); }

    public ItemStack m_255036_(int count) { return m_41619_() || count <= 0 ? f_41583_ : new ItemStack(item, count); }

    public boolean m_150930_(Item item) { return getItem() == item; }

    public boolean m_41614_() { return getItem().isEdible(); }

    public CompoundTag m_41739_(CompoundTag tag) {
        tag.m_128359_("id", getItem().toString());
        tag.m_128405_("Count", m_41613_());
        return tag;
    }

    /** Inverse of m_41739_; unknown ids give the empty stack. */
    public static ItemStack m_41712_(CompoundTag tag) {
        Item item = Item.byId(tag.m_128461_("id"));
        return item == null ? f_41583_ : new ItemStack(item, tag.m_128451_("Count"));
    }

    @Override
    public String toString() { return m_41613_() + " " + getItem(); }
}
