// Plain stand-in for net.minecraft.core.Holder (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import org.jetbrains.annotations.Nullable;

public interface Holder<T> {
    T value();

    boolean m_203656_(TagKey<T> tag);

    /** A registered value: its key, its value and (through its registry) its tags. */
    class Reference<T> implements Holder<T> {
        private final @Nullable MappedRegistry<T> registry;
        private final ResourceKey<T> key;
        private final T value;

        public Reference(@Nullable MappedRegistry<T> registry, ResourceKey<T> key, T value) {
            this.registry = registry;
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() { return key; }
        @Override public T value() { return value; }
        @Override public boolean m_203656_(TagKey<T> tag) { return registry != null && registry.isIn(value, tag); }
        @Override public String toString() { return "Reference{" + key + "}"; }
    }
}
