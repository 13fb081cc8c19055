package net.belrorex.engine.events;

import java.util.function.Consumer;

/**
 * Minimal typed event bus. Handlers are registered per exact event class.
 */
public interface EventBus {
	<E extends GameEvent> Subscription subscribe(Class<E> eventType, Consumer<E> handler);

	<E extends GameEvent> void post(E event);
}
