// Plain stand-in for net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent (Forge 47), written from how this mod calls it.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

public class FMLCommonSetupEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    /** The work runs on the main thread once every mod has seen the event; the future completes then. */
    public CompletableFuture<Void> enqueueWork(Runnable runnable) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        work.add(() -> {
            runnable.run();
            done.complete(null);
        });
        return done;
    }

    /** Plain: runs the enqueued work in order (the loader calls it). */
    public void runWork() {
        work.forEach(Runnable::run);
        work.clear();
    }
}
