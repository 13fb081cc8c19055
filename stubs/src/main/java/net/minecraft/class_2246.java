// Stand-in for the game's block list (intermediary class_2246).
package net.minecraft;

public final class class_2246 {
    public static final class_2248 field_10124 = new class_2248("air");
    public static final class_2248 field_10201 = new class_2248("diamond_block");

    private class_2246() {}
}
