// Stand-in for the game's overlay texture (intermediary class_4608).
package net.minecraft;

public final class class_4608 {
    /** The packed "no overlay" coordinates. */
    public static final int field_21444 = 0xA0000;

    private class_4608() {}
}
