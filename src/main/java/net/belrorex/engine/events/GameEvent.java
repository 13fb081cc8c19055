package net.belrorex.engine.events;

/**
 * Base marker for engine events.
 */
public interface GameEvent {
}
