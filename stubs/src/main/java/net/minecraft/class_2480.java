// Stand-in for the game's shulker box block (intermediary class_2480).
package net.minecraft;

public class class_2480 extends class_2248 {
    /** Host: a block of this kind. */
    public class_2480(String name) { super(name); }
}
