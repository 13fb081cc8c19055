// Stand-in for the game's thrown egg (intermediary class_1681).
package net.minecraft;

public class class_1681 extends class_1676 {
    /** Host: an egg thrown by {@code owner}. */
    public class_1681(class_1937 world, class_1297 owner) { super(world, owner); }

    @Override public class_2561 method_5477() { return class_2561.method_43470("Egg"); }
}
