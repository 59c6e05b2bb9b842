// Plain stand-in for net.minecraft.world.level.ItemLike (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item m_5456_();
}
