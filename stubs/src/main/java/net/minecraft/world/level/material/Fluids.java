// Plain stand-in for net.minecraft.world.level.material.Fluids (Minecraft 1.20.1), written from how this mod calls it.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Fluids {
    private Fluids() {}

    public static final Fluid EMPTY = register("empty", new Fluid(false, null, 0));
    /**
     * One amount-8 state only; vanilla flowing water has one per level from 1 to 8.
     */
    public static final Fluid FLOWING_WATER = register("flowing_water", new Fluid(false, null, 8));
    public static final Fluid WATER = register("water", new Fluid(true, FLOWING_WATER, 8));
    public static final Fluid f_76193_ = WATER;
    public static final Fluid FLOWING_LAVA = register("flowing_lava", new Fluid(false, null, 8));
    public static final Fluid LAVA = register("lava", new Fluid(true, FLOWING_LAVA, 8));

    private static Fluid register(String name, Fluid fluid) {
        BuiltInRegistries.FLUID.register(new ResourceLocation("minecraft", name), fluid);
        return fluid;
    }
}
