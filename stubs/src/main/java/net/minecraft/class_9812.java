// Stand-in for the game's disconnection info (intermediary class_9812); only a parameter type here.
package net.minecraft;

public final class class_9812 {
    private class_9812() {}
}
