// Stand-in for the game's anvil block (intermediary class_2199).
package net.minecraft;

public class class_2199 extends class_2248 {
    /** Host: a block of this kind. */
    public class_2199(String name) { super(name); }
}
