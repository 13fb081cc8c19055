// Stand-in for the game's entity attribute (intermediary class_1320): a named value with a default.
package net.minecraft;

public class class_1320 {
    private final String name;
    final double defaultValue;

    /** Host: an attribute with its default value. */
    public class_1320(String name, double defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    @Override public String toString() { return "minecraft:" + name; }
}
