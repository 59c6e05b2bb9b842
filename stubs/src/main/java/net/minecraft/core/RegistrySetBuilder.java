// Plain stand-in for net.minecraft.core.RegistrySetBuilder (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.data.worldgen.BootstapContext;
import net.minecraft.resources.ResourceKey;

public class RegistrySetBuilder {
    private final List<Entry<?>> entries = new ArrayList<>();

    public interface RegistryBootstrap<T> {
        void run(BootstapContext<T> context);
    }

    public <T> RegistrySetBuilder m_254916_(ResourceKey<? extends Registry<T>> registry, RegistryBootstrap<T> bootstrap) {
        entries.add(new Entry<>(registry, bootstrap));
        return this;
    }

    /** Runs the bootstraps in the order added; lookups see the registries built so far, then {@code base}. */
    public List<MappedRegistry<?>> build(HolderLookup.Provider base) {
        Map<ResourceKey<?>, MappedRegistry<?>> built = new LinkedHashMap<>();
        for (Entry<?> entry : entries) entry.run(built, base);
        return List.copyOf(built.values());
    }

    private record Entry<T>(ResourceKey<? extends Registry<T>> key, RegistryBootstrap<T> bootstrap) {
        void run(Map<ResourceKey<?>, MappedRegistry<?>> built, HolderLookup.Provider base) {
            MappedRegistry<T> registry = new MappedRegistry<>(key);
            built.put(key, registry);
            bootstrap.run(new BootstapContext<T>() {
                public Holder.Reference<T> m_255272_(ResourceKey<T> id, T value) {
                    return registry.register(id.m_135782_(), value);
                }

                // Lookups resolve at once: a key not yet registered, or a registry neither built
                // earlier nor in base, throws; Minecraft's builder hands out placeholder holders
                // and checks them only after every bootstrap.
                @SuppressWarnings("unchecked")
                public <S> HolderGetter<S> m_255420_(ResourceKey<? extends Registry<? extends S>> other) {
                    MappedRegistry<S> found = (MappedRegistry<S>) built.get(other);
                    if (found != null) return found::m_246971_;
                    return base.<S>lookup(other).orElseThrow(() -> new IllegalStateException("Missing registry " + other.m_135782_()));
                }
            });
        }
    }
}
