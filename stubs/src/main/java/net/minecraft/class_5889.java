// Stand-in for the game's world-border initialise packet (intermediary class_5889): the border as it
// is when the packet is made.
package net.minecraft;

public class class_5889 implements class_2596<Object> {
    private final String border;

    public class_5889(class_2784 border) { this.border = border.toString(); }

    @Override public String toString() { return border; }
}
