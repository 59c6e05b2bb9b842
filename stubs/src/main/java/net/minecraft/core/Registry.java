// Plain stand-in for net.minecraft.core.Registry (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.core;

import java.util.Collection;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import org.jetbrains.annotations.Nullable;

public interface Registry<T> {
    @Nullable ResourceLocation m_7981_(T value);

    Holder.Reference<T> m_246971_(ResourceKey<T> key);

    @Nullable T get(ResourceLocation id);

    @Nullable Holder.Reference<T> holder(T value);

    Set<ResourceLocation> keySet();

    Collection<T> values();

    boolean isIn(T value, TagKey<T> tag);

    ResourceKey<? extends Registry<T>> key();
}
