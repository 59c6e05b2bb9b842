// Plain stand-in for net.minecraftforge.registries.RegisterEvent (Forge 47): the loader fires one per registry on each mod bus.
package net.minecraftforge.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
    private final MappedRegistry<?> registry;

    public RegisterEvent(MappedRegistry<?> registry) { this.registry = registry; }

    /** Plain: the registry whose entries are registered now. */
    public MappedRegistry<?> registry() { return registry; }
}
