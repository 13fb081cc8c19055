// Stand-in for the game's state manager (intermediary class_2689); the stand-in's states carry no properties.
package net.minecraft;

public class class_2689<O, S> {
    /** Collects the properties of an owner's states. */
    public static class class_2690<O, S> {
        public class_2690<O, S> method_11667(class_2769<?>... properties) { return this; }
    }
}
