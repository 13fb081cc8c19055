// Stand-in for the game's mutable text (intermediary class_5250).
package net.minecraft;

public class class_5250 implements class_2561 {
    private final StringBuilder text = new StringBuilder();

    class_5250(String text) { this.text.append(text); }

    @Override public String getString() { return text.toString(); }

    @Override public String toString() { return getString(); }
}
