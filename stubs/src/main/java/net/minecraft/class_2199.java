// Stand-in for the game's anvil block (intermediary class_2199).
package net.minecraft;

public class class_2199 extends class_2248 {
    public class_2199(String name) { super(name); }
}
