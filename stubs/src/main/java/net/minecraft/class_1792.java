// Stand-in for the game's item (intermediary class_1792).
package net.minecraft;

public class class_1792 {
    final String name;

    public class_1792(String name) { this.name = name; }

    @Override public String toString() { return "minecraft:" + name; }
}
