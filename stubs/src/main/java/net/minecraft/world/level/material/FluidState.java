// Plain stand-in for net.minecraft.world.level.material.FluidState (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;

/** A fluid kind with an amount 0..8 (8 = full block). */
public class FluidState {
    private final Fluid type;
    private final int amount;

    public FluidState(Fluid type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Fluid getType() { return type; }
    public int getAmount() { return amount; }
    public float getOwnHeight() { return amount / 9.0f; }

    public boolean m_76178_() { return type == Fluids.EMPTY; }
    public boolean m_205070_(TagKey<Fluid> tag) { return BuiltInRegistries.FLUID.isIn(type, tag); }
    public boolean m_192917_(Fluid fluid) { return type == fluid; }
    public boolean m_76170_() { return type.isSource(); }

    @Override public String toString() { return type + "[" + amount + "]"; }
}
