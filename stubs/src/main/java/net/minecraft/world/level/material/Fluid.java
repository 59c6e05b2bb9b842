// Plain stand-in for net.minecraft.world.level.material.Fluid (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

/** A fluid kind: a source kind knows its flowing kind; the empty fluid has amount 0. */
public class Fluid {
    private final @Nullable Fluid flowing;
    private final boolean source;
    private final FluidState defaultState;

    Fluid(boolean source, @Nullable Fluid flowing, int amount) {
        this.source = source;
        this.flowing = flowing;
        this.defaultState = new FluidState(this, amount);
    }

    public boolean isSource() { return source; }
    public Fluid flowing() { return flowing == null ? this : flowing; }
    public FluidState defaultFluidState() { return defaultState; }
    public @Nullable ResourceLocation id() { return BuiltInRegistries.FLUID.m_7981_(this); }

    @Override public String toString() { return "Fluid{" + id() + "}"; }
}
