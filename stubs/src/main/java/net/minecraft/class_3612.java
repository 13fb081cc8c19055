// Stand-in for the game's fluid list (intermediary class_3612).
package net.minecraft;

public final class class_3612 {
    /** Host: no fluid (what stands in a block that holds none). */
    public static final class_3611 EMPTY = new class_3611() {};
    /** Flowing lava. */
    public static final class_3611 field_15908 = new class_3611() {};
    /** Still lava (a lava source). */
    public static final class_3611 field_15907 = new class_3611() {};

    private class_3612() {}
}
