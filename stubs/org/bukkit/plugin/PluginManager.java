// Stand-in for the Bukkit API (stubs/), not the real one: calls each @EventHandler whose parameter takes the event.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private record Handler(Listener listener, Method method) {}

    private final List<Handler> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(new Handler(listener, method));
            }
        }
    }

    public void callEvent(Object event) throws ReflectiveOperationException {
        // Handlers run in registration order here; Bukkit orders them by EventHandler priority,
        // which this stub ignores.
        for (Handler h : handlers) {
            if (h.method().getParameterTypes()[0].isInstance(event)) h.method().invoke(h.listener(), event);
        }
    }
}
