// Stand-in for the game's named screen handler factory (intermediary class_3908): a screen factory with a title.
package net.minecraft;

public interface class_3908 extends class_1270 {
    /** The screen's title. */
    class_2561 method_5476();
}
