// Stand-in for the game's state property (intermediary class_2769): a name and a default value.
package net.minecraft;

public class class_2769<T> {
    private final String name;
    final T defaultValue;

    /** Host: a property with the value states have. */
    public class_2769(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    @Override public String toString() { return name; }
}
