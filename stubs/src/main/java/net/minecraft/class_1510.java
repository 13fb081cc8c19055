// Stand-in for the game's Ender Dragon (intermediary class_1510): a living entity of the End.
package net.minecraft;

public class class_1510 extends class_1309 {
    /** Host: a dragon in the world (the game's dragon fight spawns it in an End). */
    public class_1510(class_1937 world) { super(world); }

    @Override public class_2561 method_5477() { return class_2561.method_43470("Ender Dragon"); }
}
