// Stand-in for one of the game's block kinds (intermediary class_2281); PropHunt's blacklist refuses its blocks.
package net.minecraft;

public class class_2281 extends class_2248 {
    /** Host: a block of this kind. */
    public class_2281(String name) { super(name); }
}
