// Plain stand-in for net.minecraft.core.HolderGetter (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface HolderGetter<T> {
    /** The entry under this key; throws IllegalStateException when absent. */
    Holder.Reference<T> m_255043_(ResourceKey<T> key);
}
