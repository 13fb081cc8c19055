// Stand-in for the game's tag key (intermediary class_6862): a named group of registry values.
package net.minecraft;

public final class class_6862<T> {
    private final String name;

    class_6862(String name) { this.name = name; }

    @Override public String toString() { return "#" + name; }
}
