// Plain stand-in for net.minecraftforge.eventbus.api.IEventBus (Forge 47), written from how this mod calls it.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** The event type is the consumer's parameter type. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** A Class subscribes its static @SubscribeEvent methods, any other object its instance ones. */
    void register(Object target);

    /** Delivers the event to its listeners in order, stopping once it is cancelled; returns isCanceled. */
    boolean post(Event event);
}
