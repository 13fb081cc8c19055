// Stand-in for the game's brewing stand block (intermediary class_2260).
package net.minecraft;

public class class_2260 extends class_2248 {
    /** Host: a block of this kind. */
    public class_2260(String name) { super(name); }
}
