// Stand-in for Bukkit's PluginManager: keeps each @EventHandler and calls it, by priority, for the events it accepts.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
	private final List<Object[]> handlers = new ArrayList<Object[]>();

	/**
	 * Ignores the plugin argument, which Bukkit ties the handlers to.
	 */
	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method m : listener.getClass().getMethods()) {
			if (m.isAnnotationPresent(EventHandler.class)) {
				handlers.add(new Object[] { m, listener });
			}
		}
		handlers.sort(Comparator.comparing((Object[] h) -> ((Method) h[0]).getAnnotation(EventHandler.class).priority()));
	}

	public void callEvent(Event event) {
		for (Object[] h : handlers) {
			Method m = (Method) h[0];
			if (m.getParameterTypes()[0].isInstance(event)) {
				try {
					m.invoke(h[1], event);
				} catch (InvocationTargetException e) {
					e.getCause().printStackTrace(Bukkit.getServer().out);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
