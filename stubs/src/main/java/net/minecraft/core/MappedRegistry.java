// Plain stand-in for net.minecraft.core.MappedRegistry (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.core;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import org.jetbrains.annotations.Nullable;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, Set<T>> tags = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    /**
     * Nothing here ever freezes the registry, so registering never fails for coming late, whereas
     * Minecraft's MappedRegistry throws once it is frozen.
     */
    public synchronized Holder.Reference<T> register(ResourceLocation id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration of " + id + " in " + key.m_135782_());
        Holder.Reference<T> ref = new Holder.Reference<>(this, ResourceKey.m_135785_(key, id), value);
        byId.put(id, ref);
        byValue.put(value, ref);
        return ref;
    }

    @Override public @Nullable T get(ResourceLocation id) {
        Holder.Reference<T> ref = byId.get(id);
        return ref == null ? null : ref.value();
    }

    @Override public @Nullable ResourceLocation m_7981_(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.key().m_135782_();
    }

    @Override public Holder.Reference<T> m_246971_(ResourceKey<T> k) {
        Holder.Reference<T> ref = byId.get(k.m_135782_());
        if (ref == null) throw new IllegalStateException("Missing key in " + key.m_135782_() + ": " + k.m_135782_());
        return ref;
    }

    @Override public @Nullable Holder.Reference<T> holder(T value) { return byValue.get(value); }
    @Override public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byId.keySet()); }

    @Override public Collection<T> values() {
        return byId.values().stream().map(Holder.Reference::value).toList();
    }

    public void setTag(TagKey<T> tag, Collection<Holder<T>> members) {
        Set<T> set = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Holder<T> h : members) set.add(h.value());
        tags.put(tag, set);
    }

    @Override public boolean isIn(T value, TagKey<T> tag) {
        Set<T> set = tags.get(tag);
        return set != null && set.contains(value);
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }
}
