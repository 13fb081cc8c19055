// Stand-in for the game's abstract furnace block (intermediary class_2363).
package net.minecraft;

public class class_2363 extends class_2248 {
    /** Host: a block of this kind. */
    public class_2363(String name) { super(name); }
}
