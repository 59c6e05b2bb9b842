// Plain stand-in for net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext (Forge 47), written from how this mod calls it.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
    private static FMLJavaModLoadingContext current;
    private final IEventBus modBus;

    /** Plain: the loader makes one per mod and makes it current while it constructs the mod. */
    public FMLJavaModLoadingContext(IEventBus modBus) { this.modBus = modBus; }

    public static void setCurrent(FMLJavaModLoadingContext context) { current = context; }

    /** The context of the mod being constructed. */
    public static FMLJavaModLoadingContext get() {
        if (current == null) throw new IllegalStateException("No mod is being loaded");
        return current;
    }

    public IEventBus getModEventBus() { return modBus; }
}
