// Stand-in for the game's player inventory (intermediary class_1661): the player's 36 slots.
package net.minecraft;

import java.util.Arrays;

public class class_1661 implements class_1263 {
    private final class_1799[] stacks = new class_1799[36];

    class_1661() { Arrays.fill(stacks, class_1799.field_8037); }

    /** Host: the selected hotbar slot (0-8), whose stack is the main hand's. */
    public int selected;

    @Override public int method_5439() { return stacks.length; }

    @Override public class_1799 method_5438(int slot) { return stacks[slot]; }

    @Override public void method_5447(int slot, class_1799 stack) { stacks[slot] = stack; }

    /** Empties every slot. */
    public void method_5448() { Arrays.fill(stacks, class_1799.field_8037); }

    /** Puts the stack in the first empty slot; false when there is none. */
    public boolean method_7394(class_1799 stack) {
        for (int i = 0; i < stacks.length; i++) {
            if (stacks[i].method_7960()) {
                stacks[i] = stack;
                return true;
            }
        }
        return false;
    }
}
