// Stand-in for the game's beacon block (intermediary class_2238).
package net.minecraft;

public class class_2238 extends class_2248 {
    /** Host: a block of this kind. */
    public class_2238(String name) { super(name); }
}
