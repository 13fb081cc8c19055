// Stand-in for the game's item cooldown manager (intermediary class_1796): the client's cooldown swirl per item.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1796 {
    private final Map<class_1792, Integer> ticks = new HashMap<>();

    /** Starts the cooldown swirl of the stack's item. */
    public void method_62835(class_1799 stack, int duration) { ticks.put(stack.method_7909(), duration); }

    /** Host: the swirl's length for an item, or 0. */
    public int ticks(class_1792 item) { return ticks.getOrDefault(item, 0); }
}
