// Stand-in for the game's tag key (intermediary class_6862): a named set of registry values.
package net.minecraft;

public final class class_6862<T> {
    private final class_2960 id;

    class_6862(class_2960 id) { this.id = id; }

    @Override public String toString() { return "#" + id; }
}
