// Stand-in for the game's registry entry (intermediary class_6880): holds a registered value.
package net.minecraft;

public interface class_6880<T> {
    /** The value. */
    T comp_349();

    /** Host: an entry holding {@code value}. */
    static <T> class_6880<T> of(T value) { return () -> value; }
}
