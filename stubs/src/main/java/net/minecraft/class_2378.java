// Stand-in for the game's registry (intermediary class_2378).
package net.minecraft;

public interface class_2378<T> {
    /** Registers a value under an id and returns it. */
    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        registry.add(id, value);
        return value;
    }

    /** The registry entry holding a registered value. */
    default class_6880<T> method_47983(T value) { return class_6880.of(value); }

    /** Host: adds a value (the first one under an id stays). */
    void add(class_2960 id, T value);

    /** Host: the value under an id, or null. */
    T get(class_2960 id);
}
