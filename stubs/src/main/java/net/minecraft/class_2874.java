// Stand-in for the game's dimension type (intermediary class_2874).
package net.minecraft;

public final class class_2874 {
    private class_2874() {}
}
