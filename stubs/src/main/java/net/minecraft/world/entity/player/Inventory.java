// Plain stand-in for net.minecraft.world.entity.player.Inventory (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** 36 slots; slot `selected` (0) is the main hand. Stacks hold up to 64. */
public class Inventory {
    private static final int MAX_STACK = 64;
    private final ItemStack[] items = new ItemStack[36];
    public int selected;

    public Inventory() {
        Arrays.fill(items, ItemStack.f_41583_);
    }

    public int m_6643_() {
        return items.length;
    }

    public ItemStack m_8020_(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    public int m_18947_(Item item) {
        int count = 0;
        for (ItemStack stack : items) {
            if (stack.m_150930_(item)) count += stack.m_41613_();
        }
        return count;
    }

    /** Adds the stack to matching stacks, then empty slots; what fits is taken from it. False if some is left over. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        for (ItemStack slot : items) {
            if (!slot.m_41619_() && slot.getItem() == stack.getItem() && slot.m_41613_() < MAX_STACK) {
                int moved = Math.min(MAX_STACK - slot.m_41613_(), stack.m_41613_());
                slot.m_41764_(slot.m_41613_() + moved);
                stack.m_41774_(moved);
                if (stack.m_41619_()) return true;
            }
        }
        for (int i = 0; i < items.length; i++) {
            if (items[i].m_41619_()) {
                items[i] = stack.m_41777_();
                stack.m_41764_(0);
                return true;
            }
        }
        return false;
    }
}
