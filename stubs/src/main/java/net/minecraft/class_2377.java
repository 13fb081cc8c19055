// Stand-in for the game's hopper block (intermediary class_2377).
package net.minecraft;

public class class_2377 extends class_2248 {
    /** Host: a block of this kind. */
    public class_2377(String name) { super(name); }
}
