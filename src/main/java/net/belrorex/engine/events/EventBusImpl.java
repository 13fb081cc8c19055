/*
 * Sends each posted event to the handlers registered for its exact runtime class. subscribe
 * appends a wrapped handler to a copy-on-write list for that class and returns a Subscription that
 * removes that same wrapper. post looks handlers up by getClass(), so a handler registered for a
 * supertype or interface never receives subclass events.
 */
package net.belrorex.engine.events;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EventBusImpl implements EventBus {
	private static final Logger LOG = LoggerFactory.getLogger(EventBusImpl.class);

	private final Map<Class<?>, List<Entry<?>>> handlers = new ConcurrentHashMap<>();

	@Override
	public <E extends GameEvent> Subscription subscribe(Class<E> type, Consumer<E> handler) {
		// Each call creates a fresh Entry that is matched by identity on removal, so a handler
		// subscribed twice runs twice and each subscription removes only its own copy.
		Entry<E> entry = new Entry<>(handler);
		handlers.computeIfAbsent(type, k -> new CopyOnWriteArrayList<>()).add(entry);
		return () -> {
			List<Entry<?>> list = handlers.get(type);
			if (list != null) {
				list.remove(entry);
			}
		};
	}

	@Override
	@SuppressWarnings("unchecked")
	public <E extends GameEvent> void post(E event) {
		List<Entry<?>> list = handlers.get(event.getClass());
		if (list == null || list.isEmpty()) {
			return;
		}
		for (Entry<?> raw : list) {
			try {
				((Consumer<E>) raw.handler).accept(event);
			} catch (Throwable t) {
				// A failing handler must not stop the remaining handlers.
				LOG.error("Event handler failed for {}", event.getClass().getSimpleName(), t);
			}
		}
	}

	private static final class Entry<E extends GameEvent> {
		final Consumer<E> handler;

		Entry(Consumer<E> handler) {
			this.handler = handler;
		}
	}
}
