// Plain stand-in for net.minecraft.world.level.block.state.properties.Property (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import org.jetbrains.annotations.Nullable;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    protected Property(String name, List<T> values) {
        this.name = name;
        this.values = values;
    }

    public String getName() { return name; }

    public List<T> getPossibleValues() { return values; }

    /** The value written as text (as in "eggs=3"), or null when the text names no value. */
    public @Nullable T parse(String text) {
        for (T v : values) if (v.toString().equals(text)) return v;
        return null;
    }

    @Override public String toString() { return name; }
}
