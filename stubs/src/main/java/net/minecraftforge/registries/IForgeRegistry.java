// Plain stand-in for net.minecraftforge.registries.IForgeRegistry (Forge 47), written from how this mod calls it.
package net.minecraftforge.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

/** A view of one of the game's built-in registries. */
public interface IForgeRegistry<V> {
    /** Plain: the registry behind this view. */
    MappedRegistry<V> registry();

    default ResourceKey<? extends Registry<V>> getRegistryKey() { return registry().key(); }

    default @Nullable ResourceLocation getKey(V value) { return registry().m_7981_(value); }

    default @Nullable V getValue(ResourceLocation id) { return registry().get(id); }
}
