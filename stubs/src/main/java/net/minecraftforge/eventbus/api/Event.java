// Plain stand-in for net.minecraftforge.eventbus.api.Event (Forge 47), written from how this mod calls it.
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;

    public boolean isCanceled() { return canceled; }

    public void setCanceled(boolean cancel) { canceled = cancel; }
}
