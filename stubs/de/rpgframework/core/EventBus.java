package de.rpgframework.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the host API's event bus: hands each event to the listeners registered with it.
 */
public class EventBus {

	public interface Listener {
		public void handleEvent(Object sender, EventType type, Object[] data);
	}

	private final static List<Listener> listeners = new CopyOnWriteArrayList<>();

	//-------------------------------------------------------------------
	public static void addListener(Listener listener) {
		listeners.add(listener);
	}

	//-------------------------------------------------------------------
	public static void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	//-------------------------------------------------------------------
	public static void fireEvent(Object sender, EventType type, Object... data) {
		for (Listener listener : listeners)
			listener.handleEvent(sender, type, data);
	}

}
