// Stand-in for the game's text (intermediary class_2561).
package net.minecraft;

public interface class_2561 {
    /** The plain string of this text. */
    String getString();

    static class_5250 method_43470(String text) { return new class_5250(text); }
}
