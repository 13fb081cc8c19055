// Stand-in for the game's packet (intermediary class_2596); T is the listener that handles it.
package net.minecraft;

public interface class_2596<T> {
    /** Host: what the packet does on the client of the player who receives it; by default it is recorded. */
    default void apply(class_3222 receiver) { receiver.receive("packet", toString()); }
}
