// Stand-in for the game's status effect (intermediary class_1291).
package net.minecraft;

public final class class_1291 {
    final String name;

    class_1291(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
