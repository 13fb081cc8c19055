// Stand-in for the game's item list (intermediary class_1802).
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8162 = new class_1792("air");

    private class_1802() {}
}
