// Stand-in for the game's tracked data key (intermediary class_2940): one slot of an entity's data tracker.
package net.minecraft;

public final class class_2940<T> {
    final int id;
    final class_2941<T> handler;

    class_2940(int id, class_2941<T> handler) {
        this.id = id;
        this.handler = handler;
    }

    @Override public String toString() { return "TrackedData{id=" + id + "}"; }
}
