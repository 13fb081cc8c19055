// Stand-in for the game's window (intermediary class_1041): its scaled size.
package net.minecraft;

public class class_1041 {
    /** The scaled width. */
    public int method_4486() { return 854; }

    /** The scaled height. */
    public int method_4502() { return 480; }
}
