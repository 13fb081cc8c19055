// Stand-in for the game's pressure plate blocks (intermediary class_2231).
package net.minecraft;

public class class_2231 extends class_2248 {
    /** Host: a pressure plate block. */
    public class_2231(String name) { super(name); }
}
