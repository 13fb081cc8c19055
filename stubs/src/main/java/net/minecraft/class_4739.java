// Stand-in for the game's abstract chest block (intermediary class_4739).
package net.minecraft;

public class class_4739 extends class_2248 {
    /** Host: a block of this kind. */
    public class_4739(String name) { super(name); }
}
