// Stand-in for the game's inventory (intermediary class_1263): numbered slots holding item stacks.
package net.minecraft;

public interface class_1263 {
    /** The number of slots. */
    int method_5439();

    /** The stack in a slot (the empty stack when nothing is there). */
    class_1799 method_5438(int slot);

    /** Puts a stack in a slot. */
    void method_5447(int slot, class_1799 stack);
}
