// Part of the plain stand-in host: the event bus behind MinecraftForge.EVENT_BUS and each mod's bus.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        // The event type is learned per event class by catching the lambda's cast failure, unlike
        // Forge, which resolves it from the consumer's generic type when the listener is added.
        listeners.add(new Listener(null, (Consumer<Event>) listener));
    }

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        for (Class<?> c = statics ? (Class<?>) target : target.getClass(); c != null && c != Object.class; c = statics ? null : c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (!m.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(m.getModifiers()) != statics) continue;
                Class<?>[] params = m.getParameterTypes();
                if (params.length != 1 || !Event.class.isAssignableFrom(params[0]))
                    throw new IllegalArgumentException("@SubscribeEvent method needs one Event parameter: " + m);
                m.setAccessible(true);
                Object instance = statics ? null : target;
                listeners.add(new Listener(params[0], event -> {
                    try {
                        m.invoke(instance, event);
                    } catch (InvocationTargetException e) {
                        if (e.getCause() instanceof RuntimeException r) throw r;
                        if (e.getCause() instanceof Error r) throw r;
                        throw new RuntimeException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }));
            }
        }
    }

    @Override
    public boolean post(Event event) {
        // Listeners run in registration order and the loop stops at the first cancel, unlike
        // Forge, which sorts listeners by EventPriority and still calls those marked
        // receiveCanceled.
        for (Listener listener : listeners) {
            if (event.isCanceled()) break;
            listener.deliver(event);
        }
        return event.isCanceled();
    }

    /** A listener of a known event type, or (type null) a consumer whose type is learned per event class. */
    private record Listener(Class<?> type, Consumer<Event> target, Map<Class<?>, Boolean> fits) {
        Listener(Class<?> type, Consumer<Event> target) {
            this(type, target, new ConcurrentHashMap<>());
        }

        void deliver(Event event) {
            if (type != null) {
                if (type.isInstance(event)) target.accept(event);
                return;
            }
            Boolean fit = fits.get(event.getClass());
            if (fit == Boolean.FALSE) return;
            try {
                target.accept(event);
            } catch (ClassCastException e) {
                // The lambda casts its argument before running its body: a cast failing in the lambda's own
                // (possibly hidden) frame means the event is not of the consumer's type.
                if (fit != null || !failedAtEntry(e)) throw e;
                fits.put(event.getClass(), false);
                return;
            }
            if (fit == null) fits.put(event.getClass(), true);
        }

        private boolean failedAtEntry(ClassCastException e) {
            StackTraceElement[] trace = e.getStackTrace();
            if (trace.length == 0) return true;
            String top = trace[0].getClassName();
            return top.equals(target.getClass().getName())
                    || top.equals(Listener.class.getName()) && trace[0].getMethodName().equals("deliver");
        }
    }
}
