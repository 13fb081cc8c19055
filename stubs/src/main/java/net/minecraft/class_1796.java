// Stand-in for the game's item cooldown manager (intermediary class_1796): the client's cooldown swirl per item,
// which the stand-in does not draw.
package net.minecraft;

public class class_1796 {
    /** Starts the cooldown swirl of the stack's item (nothing here). */
    public void method_62835(class_1799 stack, int duration) {}
}
