// Stand-in for the game's block list (intermediary class_2246).
package net.minecraft;

public final class class_2246 {
    public static final class_2248 field_10124 = new class_2248("air");
    public static final class_2248 field_10201 = new class_2248("diamond_block");
    public static final class_2248 field_10164 = new class_2404(class_3612.field_15907, "lava");
    /** Host: a pressure plate (the stand-in's one kind). */
    public static final class_2248 STONE_PRESSURE_PLATE = new class_2231("stone_pressure_plate");
    /** Host: a chest (a container block, of the chest kind). */
    public static final class_2248 CHEST = new class_4739("chest");
    /** Blocks LavaRising's lava fill overwrites besides air; the callers do not say which blocks they are. */
    public static final class_2248 field_10543 = new class_2248("block_10543");
    public static final class_2248 field_10382 = new class_2248("block_10382");
    public static final class_2248 field_10479 = new class_2248("block_10479");
    public static final class_2248 field_10214 = new class_2248("block_10214");

    private class_2246() {}
}
