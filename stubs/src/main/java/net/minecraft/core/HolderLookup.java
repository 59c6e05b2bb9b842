// Plain stand-in for net.minecraft.core.HolderLookup (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public interface HolderLookup {
    /** The registries a data run starts from; RegistrySetBuilder falls back to them for registries it does not build. */
    interface Provider {
        <T> Optional<HolderGetter<T>> lookup(ResourceKey<? extends Registry<? extends T>> registry);
    }
}
