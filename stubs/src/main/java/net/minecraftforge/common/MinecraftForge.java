// Plain stand-in for net.minecraftforge.common.MinecraftForge (Forge 47), written from how this mod calls it.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    public static final IEventBus EVENT_BUS = new EventBus();
}
