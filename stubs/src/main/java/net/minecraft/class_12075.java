// Stand-in for the game's camera render state (intermediary class_12075): where the camera is.
package net.minecraft;

public class class_12075 {
    /** Host: the camera position. */
    public final class_243 pos;

    public class_12075(class_243 pos) { this.pos = pos; }
}
