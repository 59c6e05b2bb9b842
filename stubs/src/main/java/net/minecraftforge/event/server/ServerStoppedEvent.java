// Plain stand-in for net.minecraftforge.event.server.ServerStoppedEvent (Forge 47), written from how this mod calls it.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.Event;

/** Posted once the server has saved and stopped. */
public class ServerStoppedEvent extends Event {
    public ServerStoppedEvent(MinecraftServer server) {
    }
}
