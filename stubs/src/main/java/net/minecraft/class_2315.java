// Stand-in for the game's dispenser block (intermediary class_2315).
package net.minecraft;

public class class_2315 extends class_2248 {
    /** Host: a block of this kind. */
    public class_2315(String name) { super(name); }
}
