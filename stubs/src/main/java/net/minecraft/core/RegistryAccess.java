// Plain stand-in for net.minecraft.core.RegistryAccess (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
    <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key);

    /** A plain map of registries by their key. */
    class Simple implements RegistryAccess {
        private final Map<ResourceKey<?>, MappedRegistry<?>> registries = new HashMap<>();

        public Simple add(MappedRegistry<?> registry) { registries.put(registry.key(), registry); return this; }

        @SuppressWarnings("unchecked")
        @Override public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
            MappedRegistry<?> r = registries.get(key);
            if (r == null) throw new IllegalStateException("Missing registry: " + key);
            return (Registry<E>) r;
        }
    }
}
