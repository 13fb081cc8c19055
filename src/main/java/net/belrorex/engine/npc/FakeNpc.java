package net.belrorex.engine.npc;

/**
 * Marker for server players that are NPCs rather than connected clients.
 *
 * <p>Code that acts on joining or online players checks {@code instanceof FakeNpc}
 * to leave NPCs out (join handling, join chat, tab list, scoreboards, packets).
 */
public interface FakeNpc {
}
