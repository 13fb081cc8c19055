// Stand-in for the game's block list (intermediary class_2246).
package net.minecraft;

public final class class_2246 {
    public static final class_2248 field_10124 = new class_2248("air");
    public static final class_2248 field_10201 = new class_2248("diamond_block");
    public static final class_2248 field_10164 = new class_2404(class_3612.field_15907, "lava");
    /** Host: a pressure plate (the stand-in's one kind). */
    public static final class_2248 STONE_PRESSURE_PLATE = new class_2231("stone_pressure_plate");

    private class_2246() {}
}
