// Stand-in for the game's thrown snowball (intermediary class_1680).
package net.minecraft;

public class class_1680 extends class_1676 {
    /** Host: a snowball thrown by {@code owner}. */
    public class_1680(class_1937 world, class_1297 owner) { super(world, owner); }

    @Override public class_2561 method_5477() { return class_2561.method_43470("Snowball"); }
}
