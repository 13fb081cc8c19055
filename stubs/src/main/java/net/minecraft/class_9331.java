// Stand-in for the game's item component type (intermediary class_9331): a key for a value kept on an item stack.
package net.minecraft;

public final class class_9331<T> {
    class_9331() {}
}
